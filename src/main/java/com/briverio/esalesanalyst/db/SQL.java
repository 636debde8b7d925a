/*
 * Provides shared helpers for the data layer and its input fields: it formats numbers, dates and
 * times for display, builds quoted SQL literals, and reads MAX(id) values through DbConnection. It
 * also wires JFoenix autocomplete popups onto JavaFX text fields and runs Flyway migrations
 * against the pool that DbConnection supplies. Every setAutoList variant follows the same path. It
 * reads the search mode from tbl_setting once, fills or reuses a popup, and filters it on each
 * keystroke by the text before the caret. It shows the popup only after a real key press, then
 * stores the popup in a field until the field leaves the showing scene tree. Several variants also
 * keep the static autoListShowing flag in step with their popup, and that flag is shared by every
 * instance.
 */
package com.briverio.esalesanalyst.db;

import com.gluonhq.attach.lifecycle.LifecycleService;
import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.FlywayContextService;
import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXTextField;
import com.jfoenix.controls.events.JFXAutoCompleteEvent;
import com.briverio.esalesanalyst.db.server.estore.ConnectionEStore;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.Observable;
import javafx.scene.Node;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.util.StringConverter;

import one.jpro.platform.treeshowing.TreeShowing;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.FlywayException;

public class SQL {

    /**
     * Set only by the three-argument setAutoList and reset to null on a later FX pulse once the
     * field stops showing; that method's handlers capture the local copy popup, so nulling this
     * field does not disable them.
     */
    private JFXAutoCompletePopup<String> autoCompletePopup;
    /**
     * Holds the popup of the four-argument setAutoList and is nulled at once when its field stops
     * showing; handlers use the method's local variable, not this field.
     */
    private JFXAutoCompletePopup<String> autoCompletePopup1;
    /**
     * Holds the popup of the five-argument setAutoList, which adds the Shift+Enter action; it is
     * nulled when its field stops showing.
     */
    private JFXAutoCompletePopup<String> autoCompletePopup2;
    /**
     * Holds the AnchorPane popup of the four-argument setAutoList1; its items are matched by the
     * text of their first child.
     */
    private JFXAutoCompletePopup<javafx.scene.layout.AnchorPane> autoCompletePopup4;
    /**
     * Holds the AnchorPane popup of the five-argument setAutoList1; unlike the others it is nulled
     * inside Platform.runLater, so it is cleared on a later pulse.
     */
    private JFXAutoCompletePopup<javafx.scene.layout.AnchorPane> autoCompletePopup5;
    /**
     * Holds the popup of setAutoList2, whose width is reset to the text field's width each time it
     * opens.
     */
    private JFXAutoCompletePopup<String> autoCompletePopup6;
    /**
     * Static, so one value is shared across all SQL instances. The popups of setAutoList with four
     * or five arguments, setAutoList1 with four, and setAutoList2 write it when they show or hide,
     * so it reflects whichever of them changed last. The three-argument setAutoList and the
     * five-argument setAutoList1 never write it.
     */
    public static boolean autoListShowing = false;

    private final Model model;
    /**
     * Supplies the connection and query execution for nearly every lookup here; the
     * ConnectionEStore overloads still run their query through it, and only getIncId(String,
     * Connection) bypasses it. Both migration methods take its pool's data source.
     */
    private final DbConnection dbCon;
    private final Trans hTrans;

    /**
     * Immutable and thread-safe; used by getDateFormat(LocalDate), which turns an ISO
     * year-month-day value into day/month/year with slashes and two-digit day and month.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /**
     * Uses 12-hour clock with an AM/PM marker in the default locale. For example, a Time of
     * 14:05:00 prints as 02:05 PM; the marker text follows the locale.
     */
    private static final SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat("hh:mm a", Locale.getDefault());

    // <editor-fold defaultstate="collapsed" desc="SQL Initializers">
    public SQL(Model model) {
        this.model = model;
        // Each SQL instance builds its own DbConnection and Trans from the same model, so the
        // migration methods use the pool of the instance they are called on.
        dbCon = new DbConnection(model);
        hTrans = new Trans(model);
    }

    // </editor-fold>
    public String getCurrentDate() {
        // A new formatter per call gives day/month/year with slashes, the same layout as
        // DATE_FORMATTER, for the moment of the call in the default time zone.
        SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yyyy");
        return dt.format(Calendar.getInstance().getTime());
    }

    public String getAmountFormat(double val) {
        Formatter formatter = new Formatter();
        // NaN yields an empty string, so a blank value shows instead of the text NaN; all other
        // values, infinities included, go to Formatter.
        if (Double.isNaN(val)) {
            return "";
        }
        // How the amount is rounded or scaled is decided by Formatter.getAmtVal; this method only
        // turns that result into plain text.
        return formatter.getAmtVal(val).toPlainString();
    }

    public String getQtyFormat(double val) {
        Formatter formatter = new Formatter();
        // Same NaN rule as getAmountFormat; quantities use Formatter.getQtyVal, so their precision
        // can differ from amounts.
        if (Double.isNaN(val)) {
            return "";
        }
        return formatter.getQtyVal(val).toPlainString();
    }

    public String getDateFormat(LocalDate date) {
        // A null date gives an empty string so table cells stay blank instead of failing.
        if (date == null) {
            return "";
        }
        return date.format(DATE_FORMATTER);
    }

    public String getTimeFormat(Time time) {
        // A null time gives an empty string; otherwise the time prints in the shared 12-hour
        // pattern.
        if (time == null) {
            return "";
        }
        return TIME_FORMATTER.format(time);
    }

    public String getCurrentDateAndTime() {
        // Uses hyphens in place of slashes and colons and aaa for the AM/PM marker, so a time of
        // 14:05 appears as 02-05 PM after the date.
        SimpleDateFormat dt = new SimpleDateFormat("dd-MM-yyyy - hh-mm aaa");
        return dt.format(Calendar.getInstance().getTime());
    }

    public LocalDate getDateFormat(ResultSet rs, String clmName) throws SQLException {
        // The column text must be ISO year-month-day, because LocalDate.parse uses that format by
        // default. A null column returns null, and any other text throws an unchecked
        // DateTimeParseException to the caller.
        if (rs.getString(clmName) != null) {
            // The value passes through a DatePicker and is read straight back, so the result is
            // the same LocalDate that was parsed.
            DatePicker datePicker = new DatePicker(LocalDate.parse(rs.getString(clmName)));
            return datePicker.getValue();
        }
        return null;
    }

    public String getDateFormatForReceipt(ResultSet rs, String clmName) throws SQLException {
        if (rs.getString(clmName) != null) {
            // MMM prints the short month name in the default locale, so the text becomes day,
            // short month, comma, four-digit year.
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd MMM, yyyy");
            DatePicker datePicker = new DatePicker(LocalDate.parse(rs.getString(clmName)));
            return dateFormatter.format(datePicker.getValue());
        }
        return null;
    }

    public String getDateFormatForReceipt(ResultSet rs, String clmName, String clmTime) throws SQLException {
        if (rs.getString(clmName) != null) {
            // The time column is checked only after the date column is non-null. A null date
            // returns null even when a time exists, and a null time falls back to the date-only
            // overload.
            if (rs.getTime(clmTime) != null) {
                // Joins the ISO date text, a T, and Time.toString(), which is hh:mm:ss in 24-hour
                // form, into an ISO local date-time. For example, date text plus T14:05:00 is
                // formatted by h:mm a as 2:05 PM after the date.
                LocalDateTime myDateObj = LocalDateTime.parse(rs.getString(clmName) + "T" + rs.getTime(clmTime));
                DateTimeFormatter myFormatObj = DateTimeFormatter.ofPattern("dd MMM, yyyy h:mm a");
                return myDateObj.format(myFormatObj);
            } else {
                return getDateFormatForReceipt(rs, clmName);
            }
        }
        return null;
    }

    public String getDateFormatForReceipt(String clmName) {
        // Takes the ISO date text itself, despite the parameter name. A null value returns null,
        // and text that is not ISO year-month-day throws DateTimeParseException.
        if (clmName != null) {
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd MMM, yyyy");
            DatePicker datePicker = new DatePicker(LocalDate.parse(clmName));
            return dateFormatter.format(datePicker.getValue());
        }
        return null;
    }

    public String getDateFormat(ResultSet rs, int clmName) throws SQLException {
        // The column is addressed by its 1-based index and the result is a string in
        // day/month/year slash form; null column values return null.
        if (rs.getString(clmName) != null) {
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            DatePicker datePicker = new DatePicker(LocalDate.parse(rs.getString(clmName)));
            return dateFormatter.format(datePicker.getValue());
        }
        return null;
    }

    public void configDatePicker(DatePicker datePicker) {
        // Replaces the picker's converter, so both the shown text and typed text use
        // day/month/year with slashes.
        datePicker.setConverter(new StringConverter<LocalDate>() {
            final String pattern = "dd/MM/yyyy";
            final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(pattern);

            @Override
            public String toString(LocalDate date) {
                // A cleared picker value shows as an empty field rather than the text null.
                if (date != null) {
                    return dateFormatter.format(date);
                } else {
                    return "";
                }
            }

            @Override
            public LocalDate fromString(String string) {
                // Empty or null text clears the value. Text that does not match dd/MM/yyyy, such
                // as a single-digit day, throws DateTimeParseException from fromString.
                if (string != null && !string.isEmpty()) {
                    return LocalDate.parse(string, dateFormatter);
                } else {
                    return null;
                }
            }
        });
    }

    public Date getDate(DatePicker dpk) {
        // Converts the picker's LocalDate to java.sql.Date for JDBC parameters; an empty picker
        // gives null so the column can be stored as SQL NULL.
        if (dpk.getValue() != null) {
            return Date.valueOf(dpk.getValue());
        } else {
            return null;
        }
    }

    public String getPString(TextField input) {
        // Wraps the text in single quotes with a space on each side and doubles every embedded
        // quote, so the text stays one SQL string literal. For example, it's becomes  'it''s' .
        return " '" + input.getText().replace("'", "''") + "' ";
    }

    public String getPString(String input) {
        // Same quoting as the TextField overload; a null string throws NullPointerException from
        // replace.
        return " '" + input.replace("'", "''") + "' ";
    }

    public String getPString1(String input) {
        // Produces exactly the same output as getPString(String).
        return " '" + input.replace("'", "''") + "' ";
    }

    public String getPString(JFXTextField input) {
        // Same quoting for a JFoenix text field's current text.
        return " '" + input.getText().replace("'", "''") + "' ";
    }

    public String getPString(Label input) {
        // Same quoting for a label's displayed text.
        return " '" + input.getText().replace("'", "''") + "' ";
    }

    public String getLString(JFXTextField input) {
        // Adds % on both sides for a LIKE match on any position, so ab becomes  '%ab%' . Embedded
        // % or _ characters are not escaped and still act as wildcards.
        return " '%" + input.getText().replace("'", "''") + "%' ";
    }

    public String getLString(String input) {
        // String form of the LIKE literal, with the same quote doubling as getPString.
        return " '%" + input.replace("'", "''") + "%' ";
    }

    public int getBIncId(String tName, String businessName) {
        int incId = 1;
        // Quotes inside the name are doubled before concatenation. A null name is concatenated as
        // the letters null, so the query then compares business_name to that text.
        String safeName = businessName == null ? null : businessName.replace("'", "''");
        // Gives the next id for one business. MAX over no matching rows returns SQL NULL, which
        // getInt reads as 0, so the result stays 1. A maximum of 41 gives 42.
        String qry = "SELECT MAX(id) AS id FROM " + tName + " WHERE business_name = '" + safeName + "'";
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                // A maximum of 0 is treated like no rows, so the result is 1 rather than 1 + 0.
                if (rs.getInt("id") != 0) {
                    incId = rs.getInt("id") + 1;
                }
            }
        } catch (SQLException ex) {
            // On SQLException the error is logged and the method still returns its current value,
            // normally 1, so callers cannot tell failure from an empty table.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return incId;
    }

    public int getIncId(String tName) {
        //Get next id of table
        int incId = 1;
        // Same next-id rule as getBIncId but over the whole table. No rows or a maximum of 0 gives
        // 1, and a maximum of 9 gives 10.
        String qry = "SELECT MAX(id) AS id FROM " + tName;
        try (Connection con = dbCon.getConnection()) {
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
        //Get last inserted id of table
        int incId = 1;
        // Returns the current maximum itself, not the next id. statement is inserted as raw WHERE
        // text, so the caller must quote any values in it.
        String qry = "SELECT MAX(id) AS id FROM " + tName + " WHERE " + statement;
        try (Connection con = conEStore.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                // An empty match makes MAX return NULL, which reads as 0. So this returns 0, not
                // 1, on no rows; 1 comes back only if an exception occurs first.
                incId = rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return incId;
    }

    public int getIncId(ConnectionEStore conEStore, String tName) {
        //Get last inserted id of table
        int incId = 1;
        // Like the filtered variant it returns the maximum unchanged: 0 for an empty table and 1
        // only after a logged SQLException.
        String qry = "SELECT MAX(id) AS id FROM " + tName;
        try (Connection con = conEStore.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                incId = rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return incId;
    }

    public int getIncId(String tableName, String columnName) {
        //Get next value of the column
        int incId = 1;
        // The MAX result is aliased back to the column's own name, so getInt(columnName) can read
        // it. Empty tables or a maximum of 0 give 1, and otherwise the maximum plus one.
        String qry = "SELECT MAX(" + columnName + ") AS " + columnName + " FROM " + tableName;
        try (Connection con = dbCon.getConnection()) {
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

    public int getIncId(String tName, Connection con) {
        //Get next id of table
        int incId = 1;
        // Runs on a connection the caller supplies and keeps open, so it can count rows the caller
        // has inserted but not yet committed on that connection.
        String qry = "SELECT MAX(id) AS id FROM " + tName;
        try {
            // Uses the connection directly instead of dbCon, and neither the statement nor the
            // result set is closed here.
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

    public int getEntityId(String tableName, String statement) {
        //Get id of the row matching the statement
        int id = 0;
        // statement is raw WHERE text and must contain any quoting the caller needs, for example
        // values built with getPString.
        String qry = "SELECT id FROM " + tableName + " WHERE "
                + statement;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            // Only the first returned row is read. No match, or a SQLException, leaves the result
            // at 0.
            if (rs.next()) {
                id = rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    public int getModuleMaxId(String tableName) {
        int pKey = 0;
        try (Connection con = dbCon.getConnection()) {
            // Returns the largest id as is: 0 when the table is empty or the query fails, with no
            // plus one.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT MAX(id) AS id FROM " + tableName);
            if (rs.next()) {
                pKey = rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return pKey;
    }

    public void setAutoList(Node input, ArrayList<String> list, JFXAutoCompletePopup autoCompleteList) {
        // The search mode is read from the database once per call and captured by the handlers
        // below, so a changed setting only applies to fields set up afterwards.
        boolean isSmartSearch = getSearchingMethod();
        // The node must be a TextField or TextField subclass; any other node throws
        // ClassCastException here.
        TextField txt = (TextField) input;
        // A supplied popup is reused after its old suggestions are cleared, so repeated calls can
        // refill one popup instead of stacking new ones.
        if (autoCompleteList == null) {
            autoCompletePopup = new JFXAutoCompletePopup();
        } else {
            autoCompletePopup = autoCompleteList;
            autoCompletePopup.getSuggestions().clear();
        }

        autoCompletePopup.getSuggestions().addAll(list);
        // Lambdas need an effectively final reference, and the field may later be nulled, so they
        // capture this local instead.
        JFXAutoCompletePopup<String> popup = autoCompletePopup;
        // Choosing an item replaces the whole field text and moves the caret to the end.
        autoCompletePopup.setSelectionHandler((JFXAutoCompleteEvent<String> event) -> {
            txt.setText(event.getObject());
            txt.positionCaret(txt.getLength());
        });

        // A per-call mutable flag shared by the handlers. Text changes only open the popup after a
        // key press, and the flag is reset when the popup hides, so setText calls made outside
        // typing do not pop it up.
        KeyPressedStatus keyStatus = new KeyPressedStatus();
        autoCompletePopup.showingProperty().addListener((observable, wasShowing, showing) -> {
            if (!showing) {
                keyStatus.isKeyPressed = false;
            }
        });
        // setOnKeyPressed replaces any key handler already set on the field, so the last
        // setAutoList call on a field owns its key handling.
        txt.setOnKeyPressed(e -> {
            keyStatus.isKeyPressed = true;
            // Ctrl+Space opens the list on demand in editable fields, even with an empty prefix,
            // in which case every item matches.
            if (e.isControlDown() && e.getCode() == KeyCode.SPACE) {
                if (txt.isEditable()) {
                    // Matching is case-insensitive and uses only the text before the caret. In
                    // smart mode ap matches Grape; in prefix mode it matches only items starting
                    // with ap, such as Apple.
                    popup.filter(item -> isSmartSearch
                            ? item.toLowerCase().contains(getTextToCaret(txt).toLowerCase())
                            : item.toLowerCase().startsWith(getTextToCaret(txt).toLowerCase()));
                    if (!popup.getFilteredSuggestions().isEmpty()) {
                        popup.show(txt);
                    }
                }
            }
        });
        // While the popup has key focus, plain Left and Right keys still move the field's caret by
        // one. The list is then re-filtered because the text before the caret has changed.
        autoCompletePopup.addEventFilter(KeyEvent.KEY_PRESSED, k -> {
            //positioning text-caret in text-field while pressing left or right key code
            if (k.getCode() == KeyCode.SPACE) {
                keyStatus.isKeyPressed = true;
            }
            if (!k.isShiftDown() && !k.isControlDown()) {
                if (k.getCode() == KeyCode.RIGHT) {
                    txt.positionCaret(txt.getCaretPosition() + 1);
                } else if (k.getCode() == KeyCode.LEFT) {
                    txt.positionCaret(txt.getCaretPosition() - 1);
                }
            }
            // This re-filter also runs for Shift or Ctrl arrows, which leave the caret unmoved.
            if (k.getCode() == KeyCode.RIGHT || k.getCode() == KeyCode.LEFT) {
                popup.filter(item -> isSmartSearch
                        ? item.toLowerCase().contains(getTextToCaret(txt).toLowerCase())
                        : item.toLowerCase().startsWith(getTextToCaret(txt).toLowerCase()));
            }
        });
        // Deferred with runLater so the filter reads the caret position as updated for the new
        // text. The popup shows only if items match, the prefix is non-empty and a key was
        // pressed; in every other case it hides, so clearing the field closes it.
        txt.textProperty().addListener((Observable e) -> Platform.runLater(() -> {
            popup.filter(item -> isSmartSearch
                    ? item.toLowerCase().contains(getTextToCaret(txt).toLowerCase())
                    : item.toLowerCase().startsWith(getTextToCaret(txt).toLowerCase()));
            if (!popup.getFilteredSuggestions().isEmpty()
                    && !getTextToCaret(txt).isEmpty() && keyStatus.isKeyPressed) {
                popup.show(txt);
            } else {
                popup.hide();
            }
        }));
        // When the field leaves a showing scene, for example because its window closes, the field
        // reference is dropped on a later pulse. The listeners attached to the text field stay in
        // place.
        TreeShowing.treeShowing(input).addListener((observable, wasShowing, showing) -> {
            if (!showing) {
                Platform.runLater(() -> {
                    autoCompletePopup = null;
                });
            }
        });
    }

    /**
     * Adds an action that runs after a selection and on Enter without Ctrl or Alt. A null action
     * becomes a no-op, so callers may pass null.
     */
    public void setAutoList(Node input, ArrayList<String> list, JFXAutoCompletePopup autoCompleteList, Runnable action) {
        boolean isSmartSearch = getSearchingMethod();
        TextField txt = (TextField) input;
        JFXAutoCompletePopup<String> autoCompletePopup1;
        if (autoCompleteList == null) {
            autoCompletePopup1 = new JFXAutoCompletePopup();
        } else {
            autoCompletePopup1 = autoCompleteList;
            autoCompletePopup1.getSuggestions().clear();
        }
        // The local variable shadows the field of the same name; the handlers use the local, and
        // the field only records it for this instance.
        this.autoCompletePopup1 = autoCompletePopup1;

        autoCompletePopup1.getSuggestions().addAll(list);
        if (action == null) {
            action = () -> {

            };
        }
        Runnable finalAction = action;

        autoCompletePopup1.setSelectionHandler((JFXAutoCompleteEvent<String> event) -> {
            txt.setText(event.getObject());
            txt.positionCaret(txt.getLength());
            finalAction.run();
        });

        KeyPressedStatus keyStatus = new KeyPressedStatus();
        // Keeps the shared autoListShowing flag equal to this popup's showing state, in addition
        // to resetting the key flag on hide.
        autoCompletePopup1.showingProperty().addListener((observable, wasShowing, showing) -> {
            if (!showing) {
                keyStatus.isKeyPressed = false;
                autoListShowing = false;
            } else {
                autoListShowing = true;
            }
        });
        txt.setOnKeyPressed(e -> {
            keyStatus.isKeyPressed = true;
            if (e.isControlDown() && e.getCode() == KeyCode.SPACE) {
                if (txt.isEditable()) {
                    autoCompletePopup1.filter(item -> isSmartSearch
                            ? item.toLowerCase().contains(getTextToCaret(txt).toLowerCase())
                            : item.toLowerCase().startsWith(getTextToCaret(txt).toLowerCase()));
                    if (!autoCompletePopup1.getFilteredSuggestions().isEmpty()) {
                        autoCompletePopup1.show(txt);
                        autoListShowing = true;
                    }

                }
            } //auto run action Object Event
            else if (!e.isControlDown() && !e.isAltDown() && e.getCode() == KeyCode.ENTER) {
                finalAction.run();
            }
        });
        autoCompletePopup1.addEventFilter(KeyEvent.KEY_PRESSED, k -> {
            //positioning text-caret in text-field while pressing left or right key code
            if (k.getCode() == KeyCode.SPACE) {
                keyStatus.isKeyPressed = true;
            }
            if (!k.isShiftDown() && !k.isControlDown()) {
                if (k.getCode() == KeyCode.RIGHT) {
                    txt.positionCaret(txt.getCaretPosition() + 1);
                } else if (k.getCode() == KeyCode.LEFT) {
                    txt.positionCaret(txt.getCaretPosition() - 1);
                }
            }
            if (k.getCode() == KeyCode.RIGHT || k.getCode() == KeyCode.LEFT) {
                autoCompletePopup1.filter(item -> isSmartSearch
                        ? item.toLowerCase().contains(getTextToCaret(txt).toLowerCase())
                        : item.toLowerCase().startsWith(getTextToCaret(txt).toLowerCase()));
            }
        });
        txt.textProperty().addListener((Observable e) -> Platform.runLater(() -> {
            autoCompletePopup1.filter(item -> isSmartSearch
                    ? item.toLowerCase().contains(getTextToCaret(txt).toLowerCase())
                    : item.toLowerCase().startsWith(getTextToCaret(txt).toLowerCase()));
            if (!autoCompletePopup1.getFilteredSuggestions().isEmpty()
                    && !getTextToCaret(txt).isEmpty() && keyStatus.isKeyPressed) {
                autoCompletePopup1.show(txt);
                autoListShowing = true;
            } else {
                autoCompletePopup1.hide();
                autoListShowing = false;
            }
        }));
        TreeShowing.treeShowing(input).addListener((observable, wasShowing, showing) -> {
            if (!showing) {
                // Cleared at once here rather than through runLater, unlike the three-argument
                // variant.
                this.autoCompletePopup1 = null;
            }
        });
    }

    /**
     * Like the four-argument setAutoList, but Shift+Enter runs a separate shiftEnterAction; either
     * runnable may be null and becomes a no-op.
     */
    public void setAutoList(Node input, ArrayList<String> list, JFXAutoCompletePopup autoCompleteList, Runnable action, Runnable shiftEnterAction) {
        boolean isSmartSearch = getSearchingMethod();
        TextField txt = (TextField) input;
        JFXAutoCompletePopup<String> autoCompletePopup2;
        if (autoCompleteList == null) {
            autoCompletePopup2 = new JFXAutoCompletePopup();
        } else {
            autoCompletePopup2 = autoCompleteList;
            autoCompletePopup2.getSuggestions().clear();
        }
        this.autoCompletePopup2 = autoCompletePopup2;

        autoCompletePopup2.getSuggestions().addAll(list);
        if (action == null) {
            action = () -> {

            };
        }
        if (shiftEnterAction == null) {
            shiftEnterAction = () -> {

            };
        }
        Runnable finalAction = action;
        Runnable finalShiftEnterAction = shiftEnterAction;

        autoCompletePopup2.setSelectionHandler((JFXAutoCompleteEvent<String> event) -> {
            txt.setText(event.getObject());
            txt.positionCaret(txt.getLength());
            finalAction.run();
        });

        KeyPressedStatus keyStatus = new KeyPressedStatus();
        autoCompletePopup2.showingProperty().addListener((observable, wasShowing, showing) -> {
            if (!showing) {
                keyStatus.isKeyPressed = false;
                autoListShowing = false;
            } else {
                autoListShowing = true;
            }
        });
        txt.setOnKeyPressed(e -> {
            keyStatus.isKeyPressed = true;
            if (e.isControlDown() && e.getCode() == KeyCode.SPACE) {
                if (txt.isEditable()) {
                    autoCompletePopup2.filter(item -> isSmartSearch
                            ? item.toLowerCase().contains(getTextToCaret(txt).toLowerCase())
                            : item.toLowerCase().startsWith(getTextToCaret(txt).toLowerCase()));
                    if (!autoCompletePopup2.getFilteredSuggestions().isEmpty()) {
                        autoCompletePopup2.show(txt);
                        autoListShowing = true;
                    }
                }

                //auto custom SecondaryEventHandler event shift+enter
            } else if (e.isShiftDown() && e.getCode() == KeyCode.ENTER) {
                finalShiftEnterAction.run();

                //auto run action Object Event
            } else if (!e.isControlDown() && !e.isAltDown() && e.getCode() == KeyCode.ENTER) {
                finalAction.run();
            }
        });
        autoCompletePopup2.addEventFilter(KeyEvent.KEY_PRESSED, k -> {
            //positioning text-caret in text-field while pressing left or right key code
            if (k.getCode() == KeyCode.SPACE) {
                keyStatus.isKeyPressed = true;
            }
            if (!k.isShiftDown() && !k.isControlDown()) {
                if (k.getCode() == KeyCode.RIGHT) {
                    txt.positionCaret(txt.getCaretPosition() + 1);
                } else if (k.getCode() == KeyCode.LEFT) {
                    txt.positionCaret(txt.getCaretPosition() - 1);
                }
            }
            if (k.getCode() == KeyCode.RIGHT || k.getCode() == KeyCode.LEFT) {
                autoCompletePopup2.filter(item -> isSmartSearch
                        ? item.toLowerCase().contains(getTextToCaret(txt).toLowerCase())
                        : item.toLowerCase().startsWith(getTextToCaret(txt).toLowerCase()));
            }
        });

        txt.textProperty().addListener((Observable e) -> Platform.runLater(() -> {
            autoCompletePopup2.filter(item -> isSmartSearch
                    ? item.toLowerCase().contains(getTextToCaret(txt).toLowerCase())
                    : item.toLowerCase().startsWith(getTextToCaret(txt).toLowerCase()));
            if (!autoCompletePopup2.getFilteredSuggestions().isEmpty()
                    && !getTextToCaret(txt).isEmpty() && keyStatus.isKeyPressed) {
                autoCompletePopup2.show(txt);
                autoListShowing = true;
            } else {
                autoCompletePopup2.hide();
                autoListShowing = false;
            }
        }));
        TreeShowing.treeShowing(input).addListener((observable, wasShowing, showing) -> {
            if (!showing) {
                this.autoCompletePopup2 = null;
            }
        });
    }

    /**
     * Suggestions are AnchorPanes laid out by getListItem. Each is filtered and selected by the
     * text of its first child, which must be a javafx Text or a ClassCastException follows.
     */
    public void setAutoList1(Node input, ArrayList<javafx.scene.layout.AnchorPane> list, JFXAutoCompletePopup autoCompleteList, Runnable action) {
        boolean isSmartSearch = getSearchingMethod();
        TextField txt = (TextField) input;
        JFXAutoCompletePopup<javafx.scene.layout.AnchorPane> autoCompletePopup4;
        if (autoCompleteList == null) {
            autoCompletePopup4 = new JFXAutoCompletePopup();
        } else {
            autoCompletePopup4 = autoCompleteList;
            autoCompletePopup4.getSuggestions().clear();
        }
        this.autoCompletePopup4 = autoCompletePopup4;

        autoCompletePopup4.getSuggestions().addAll(list);
        if (action == null) {
            action = () -> {
            };
        }
        Runnable finalAction = action;

        autoCompletePopup4.setSelectionHandler((JFXAutoCompleteEvent<javafx.scene.layout.AnchorPane> event) -> {
            // Only the first child's text goes into the field; any right-hand Text in the item is
            // ignored.
            txt.setText(getEventText(event).getText());
            txt.positionCaret(txt.getLength());
            finalAction.run();
        });

        KeyPressedStatus keyStatus = new KeyPressedStatus();
        autoCompletePopup4.showingProperty().addListener((observable, wasShowing, showing) -> {
            if (!showing) {
                keyStatus.isKeyPressed = false;
                autoListShowing = false;
            } else {
                autoListShowing = true;
            }
        });
        txt.setOnKeyPressed(e -> {
            keyStatus.isKeyPressed = true;
            if (e.isControlDown() && e.getCode() == KeyCode.SPACE) {
                if (txt.isEditable()) {
                    // The same contains or startsWith rule as the String variants, applied to the
                    // first child's text.
                    autoCompletePopup4.filter(item -> isSmartSearch
                            ? getItemText(item).getText().toLowerCase().contains(getTextToCaret(txt).toLowerCase())
                            : getItemText(item).getText().toLowerCase().startsWith(getTextToCaret(txt).toLowerCase()));
                    if (!autoCompletePopup4.getFilteredSuggestions().isEmpty()) {
                        autoCompletePopup4.show(txt);
                        autoListShowing = true;
                    }

                }
            } //auto run action Object Event
            else if (!e.isControlDown() && !e.isAltDown() && e.getCode() == KeyCode.ENTER) {
                // Enter without Ctrl or Alt runs the action whether or not the popup is showing.
                finalAction.run();

            }
        });
        autoCompletePopup4.addEventFilter(KeyEvent.KEY_PRESSED, k -> {
            //positioning text-caret in text-field while pressing left or right key code
            if (k.getCode() == KeyCode.SPACE) {
                keyStatus.isKeyPressed = true;
            }
            if (!k.isShiftDown() && !k.isControlDown()) {
                if (k.getCode() == KeyCode.RIGHT) {
                    txt.positionCaret(txt.getCaretPosition() + 1);
                } else if (k.getCode() == KeyCode.LEFT) {
                    txt.positionCaret(txt.getCaretPosition() - 1);
                }
            }
            if (k.getCode() == KeyCode.RIGHT || k.getCode() == KeyCode.LEFT) {
                autoCompletePopup4.filter(item -> isSmartSearch
                        ? getItemText(item).getText().toLowerCase().contains(getTextToCaret(txt).toLowerCase())
                        : getItemText(item).getText().toLowerCase().startsWith(getTextToCaret(txt).toLowerCase()));
            }
        });
        txt.textProperty().addListener((Observable e) -> Platform.runLater(() -> {
            autoCompletePopup4.filter(item -> isSmartSearch
                    ? getItemText(item).getText().toLowerCase().contains(getTextToCaret(txt).toLowerCase())
                    : getItemText(item).getText().toLowerCase().startsWith(getTextToCaret(txt).toLowerCase()));
            if (!autoCompletePopup4.getFilteredSuggestions().isEmpty()
                    && !getTextToCaret(txt).isEmpty() && keyStatus.isKeyPressed) {
                autoCompletePopup4.show(txt);
                autoListShowing = true;
            } else {
                autoCompletePopup4.hide();
                autoListShowing = false;
            }
        }));
        TreeShowing.treeShowing(input).addListener((observable, wasShowing, showing) -> {
            if (!showing) {
                this.autoCompletePopup4 = null;
            }
        });
    }

    /**
     * The AnchorPane variant with a Shift+Enter action. Unlike the four-argument version it never
     * writes autoListShowing, and it resizes the popup before showing.
     */
    public void setAutoList1(Node input, ArrayList<javafx.scene.layout.AnchorPane> list, JFXAutoCompletePopup autoCompleteList, Runnable action, Runnable shiftEnterAction) {
        boolean isSmartSearch = getSearchingMethod();

        TextField txt = (TextField) input;
        JFXAutoCompletePopup<javafx.scene.layout.AnchorPane> autoCompletePopup5;
        if (autoCompleteList == null) {
            autoCompletePopup5 = new JFXAutoCompletePopup();
        } else {
            autoCompletePopup5 = autoCompleteList;
            autoCompletePopup5.getSuggestions().clear();
        }
        this.autoCompletePopup5 = autoCompletePopup5;

        autoCompletePopup5.getSuggestions().addAll(list);
        if (action == null) {
            action = () -> {

            };
        }
        if (shiftEnterAction == null) {
            shiftEnterAction = () -> {

            };
        }
        Runnable finalAction = action;
        Runnable finalShiftEnterAction = shiftEnterAction;

        autoCompletePopup5.setSelectionHandler((JFXAutoCompleteEvent<javafx.scene.layout.AnchorPane> event) -> {
            txt.setText(getEventText(event).getText());
            txt.positionCaret(txt.getLength());
            finalAction.run();
        });

        KeyPressedStatus keyStatus = new KeyPressedStatus();
        // Only the key flag is reset on hide; the shared autoListShowing flag is not touched by
        // this popup.
        autoCompletePopup5.showingProperty().addListener((observable, wasShowing, showing) -> {
            if (!showing) {
                keyStatus.isKeyPressed = false;
            }
        });
        txt.setOnKeyPressed(e -> {
            keyStatus.isKeyPressed = true;
            if (e.isControlDown() && e.getCode() == KeyCode.SPACE) {
                if (txt.isEditable()) {
                    autoCompletePopup5.filter(item -> isSmartSearch
                            ? getItemText(item).getText().toLowerCase().contains(getTextToCaret(txt).toLowerCase())
                            : getItemText(item).getText().toLowerCase().startsWith(getTextToCaret(txt).toLowerCase()));
                    if (!autoCompletePopup5.getFilteredSuggestions().isEmpty()) {
                        // a preset width of 350 is kept, otherwise follow the text field
                        if (autoCompletePopup5.getPrefWidth() != 350) {
                            autoCompletePopup5.setPrefWidth(txt.getWidth());
                        }
                        autoCompletePopup5.show(txt);
                    }

                }

                //auto custom SecondaryEventHandler event shift+enter
            } else if (e.isShiftDown() && e.getCode() == KeyCode.ENTER) {
                finalShiftEnterAction.run();

                //auto run action Object Event
            } else if (!e.isControlDown() && !e.isAltDown() && e.getCode() == KeyCode.ENTER) {
                finalAction.run();
            }
        });
        autoCompletePopup5.addEventFilter(KeyEvent.KEY_PRESSED, k -> {
            //positioning text-caret in text-field while pressing left or right key code
            if (k.getCode() == KeyCode.SPACE) {
                keyStatus.isKeyPressed = true;
            }
            if (!k.isShiftDown() && !k.isControlDown()) {
                if (k.getCode() == KeyCode.RIGHT) {
                    txt.positionCaret(txt.getCaretPosition() + 1);
                } else if (k.getCode() == KeyCode.LEFT) {
                    txt.positionCaret(txt.getCaretPosition() - 1);
                }
            }
            if (k.getCode() == KeyCode.RIGHT || k.getCode() == KeyCode.LEFT) {
                autoCompletePopup5.filter(item -> isSmartSearch
                        ? getItemText(item).getText().toLowerCase().contains(getTextToCaret(txt).toLowerCase())
                        : getItemText(item).getText().toLowerCase().startsWith(getTextToCaret(txt).toLowerCase()));
            }
        });
        txt.textProperty().addListener((Observable e) -> Platform.runLater(() -> {
            autoCompletePopup5.filter(item -> isSmartSearch
                    ? getItemText(item).getText().toLowerCase().contains(getTextToCaret(txt).toLowerCase())
                    : getItemText(item).getText().toLowerCase().startsWith(getTextToCaret(txt).toLowerCase()));
            if (!autoCompletePopup5.getFilteredSuggestions().isEmpty()
                    && !getTextToCaret(txt).isEmpty() && keyStatus.isKeyPressed) {
                // The same width rule as on Ctrl+Space is applied when typing opens the list.
                if (autoCompletePopup5.getPrefWidth() != 350) {
                    autoCompletePopup5.setPrefWidth(txt.getWidth());
                }
                autoCompletePopup5.show(txt);
            } else {
                autoCompletePopup5.hide();
            }
        }));
        TreeShowing.treeShowing(input).addListener((observable, wasShowing, showing) -> {
            if (!showing) {
                Platform.runLater(() -> {
                    // The field is cleared on a later FX pulse once the text field stops showing.
                    this.autoCompletePopup5 = null;
                });
            }
        });
    }

    /**
     * The String variant with a Shift+Enter action. It writes autoListShowing and always sizes the
     * popup to the text field's current width before showing it.
     */
    public void setAutoList2(Node input, ArrayList<String> list, JFXAutoCompletePopup autoCompleteList, Runnable action, Runnable shiftEnterAction) {
        boolean isSmartSearch = getSearchingMethod();

        TextField txt = (TextField) input;
        JFXAutoCompletePopup<String> autoCompletePopup6;
        if (autoCompleteList == null) {
            autoCompletePopup6 = new JFXAutoCompletePopup();
        } else {
            autoCompletePopup6 = autoCompleteList;
            autoCompletePopup6.getSuggestions().clear();
        }
        this.autoCompletePopup6 = autoCompletePopup6;

        autoCompletePopup6.getSuggestions().addAll(list);
        if (action == null) {
            action = () -> {

            };
        }
        if (shiftEnterAction == null) {
            shiftEnterAction = () -> {

            };
        }
        Runnable finalAction = action;
        Runnable finalShiftEnterAction = shiftEnterAction;

        autoCompletePopup6.setSelectionHandler((JFXAutoCompleteEvent<String> event) -> {
            txt.setText(event.getObject());
            txt.positionCaret(txt.getLength());
            finalAction.run();
        });

        KeyPressedStatus keyStatus = new KeyPressedStatus();
        autoCompletePopup6.showingProperty().addListener((observable, wasShowing, showing) -> {
            if (!showing) {
                keyStatus.isKeyPressed = false;
                autoListShowing = false;
            } else {
                autoListShowing = true;
            }
        });
        txt.setOnKeyPressed(e -> {
            keyStatus.isKeyPressed = true;
            if (e.isControlDown() && e.getCode() == KeyCode.SPACE) {
                if (txt.isEditable()) {
                    autoCompletePopup6.filter(item -> isSmartSearch
                            ? item.toLowerCase().contains(getTextToCaret(txt).toLowerCase())
                            : item.toLowerCase().startsWith(getTextToCaret(txt).toLowerCase()));
                    if (!autoCompletePopup6.getFilteredSuggestions().isEmpty()) {
                        // The width is taken each time the popup opens, so it follows the field if
                        // the layout has resized it.
                        autoCompletePopup6.setPrefWidth(txt.getWidth());
                        autoCompletePopup6.show(txt);
                        autoListShowing = true;
                    }

                }

                //auto custom SecondaryEventHandler event shift+enter
            } else if (e.isShiftDown() && e.getCode() == KeyCode.ENTER) {
                finalShiftEnterAction.run();

                //auto run action Object Event
            } else if (!e.isControlDown() && !e.isAltDown() && e.getCode() == KeyCode.ENTER) {
                finalAction.run();
            }
        });
        autoCompletePopup6.addEventFilter(KeyEvent.KEY_PRESSED, k -> {
            //positioning text-caret in text-field while pressing left or right key code
            if (k.getCode() == KeyCode.SPACE) {
                keyStatus.isKeyPressed = true;
            }
            if (!k.isShiftDown() && !k.isControlDown()) {
                if (k.getCode() == KeyCode.RIGHT) {
                    txt.positionCaret(txt.getCaretPosition() + 1);
                } else if (k.getCode() == KeyCode.LEFT) {
                    txt.positionCaret(txt.getCaretPosition() - 1);
                }
            }
            if (k.getCode() == KeyCode.RIGHT || k.getCode() == KeyCode.LEFT) {
                autoCompletePopup6.filter(item -> isSmartSearch
                        ? item.toLowerCase().contains(getTextToCaret(txt).toLowerCase())
                        : item.toLowerCase().startsWith(getTextToCaret(txt).toLowerCase()));
            }
        });
        txt.textProperty().addListener((Observable e) -> Platform.runLater(() -> {
            autoCompletePopup6.filter(item -> isSmartSearch
                    ? item.toLowerCase().contains(getTextToCaret(txt).toLowerCase())
                    : item.toLowerCase().startsWith(getTextToCaret(txt).toLowerCase()));
            if (!autoCompletePopup6.getFilteredSuggestions().isEmpty()
                    && !getTextToCaret(txt).isEmpty() && keyStatus.isKeyPressed) {
                autoCompletePopup6.setPrefWidth(txt.getWidth());
                autoCompletePopup6.show(txt);
                autoListShowing = true;
            } else {
                autoCompletePopup6.hide();
                autoListShowing = false;
            }
        }));
        TreeShowing.treeShowing(input).addListener((observable, wasShowing, showing) -> {
            if (!showing) {
                this.autoCompletePopup6 = null;
            }
        });
    }

    private javafx.scene.text.Text getEventText(JFXAutoCompleteEvent<javafx.scene.layout.AnchorPane> event) {
        // getListItem adds the left Text first, so index 0 is the left-hand text of the chosen
        // row.
        return (javafx.scene.text.Text) event.getObject().getChildren().get(0);
    }

    private javafx.scene.text.Text getItemText(javafx.scene.layout.AnchorPane item) {
        // Same first-child rule as getEventText, used while filtering items that are not yet
        // selected.
        return (javafx.scene.text.Text) item.getChildren().get(0);
    }

    private String getTextToCaret(TextField txt) {
        // A selection makes anchor and caret differ, and the smaller of the two marks its start,
        // whichever way it was dragged.
        int anchor = txt.getAnchor();
        int caret = txt.getCaretPosition();
        // Only text before the selection or caret counts. For apple with the caret at 3 this is
        // app; with pl selected over positions 2 to 4 it is ap.
        return txt.getText(0, Math.min(anchor, caret));
    }

    public javafx.scene.layout.AnchorPane getListItem(javafx.scene.text.Text itemLeft, javafx.scene.text.Text itemRight) {
        // The constructor order puts itemLeft at child index 0, which getEventText and getItemText
        // rely on.
        javafx.scene.layout.AnchorPane aPane = new javafx.scene.layout.AnchorPane(itemLeft, itemRight);
        // The left text is pinned to the left edge and the right text to the right edge, both at
        // the top, so the pair spreads across the popup's width.
        javafx.scene.layout.AnchorPane.setLeftAnchor(itemLeft, 0.0);
        javafx.scene.layout.AnchorPane.setRightAnchor(itemRight, 0.0);
        javafx.scene.layout.AnchorPane.setTopAnchor(itemLeft, 0.0);
        javafx.scene.layout.AnchorPane.setTopAnchor(itemRight, 0.0);
        return aPane;
    }

    /**
     * A mutable box so the lambdas of one setAutoList call can share and change a flag that a
     * plain local variable could not hold.
     */
    static class KeyPressedStatus {

        boolean isKeyPressed = false;
    }

    private boolean getSearchingMethod() {
        boolean isSmartSearch = true;
        // Opens a connection for each call, and every setAutoList variant calls it once.
        try (Connection con = dbCon.getConnection()) {
            // Smart search applies when any tbl_setting row has exactly this search_method text;
            // no matching row selects prefix matching.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_setting WHERE "
                    + "search_method = 'Smart (Random) Search'");
            if (rs.next()) {
                isSmartSearch = true;
            } else {
                isSmartSearch = false;
            }
        } catch (SQLException ex) {
            // A SQLException leaves the initial true, so lookup failures fall back to smart
            // (contains) matching.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return isSmartSearch;
    }

    // <editor-fold defaultstate="collapsed" desc="Method for DB Migration">
    public void dbMigrateAndroid() {
        // Runs before Flyway is configured and is skipped for web runs; when the platform has no
        // FlywayContextService, ifPresent does nothing.
        if (!Setting.WEB_RUN) {
            Services.get(FlywayContextService.class).ifPresent(FlywayContextService::setContext);
        }
        try {
            // baselineOnMigrate lets an existing schema without a history table be baselined
            // instead of rejected. History is kept in TBL_MIGRATIONS, scripts must start with V,
            // and migrations Flyway marks as ignored do not fail validation.
            Flyway flyway = Flyway.configure()
                    .baselineOnMigrate(true)
                    .dataSource(dbCon.getHikariPool().getDataSource())
                    .locations("com/briverio/esalesanalyst/db/migration_android")
                    .sqlMigrationPrefix("V")
                    .table("TBL_MIGRATIONS")
                    .ignoreIgnoredMigrations(true)
                    .load();
            // Applies pending scripts in version order; if the history table records a script as
            // applied, it is not run again.
            flyway.migrate();
        } catch (FlywayException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            // Alert, pool shutdown and app shutdown run on the FX thread in that order, so the
            // message appears before the pool is closed. The lifecycle shutdown is skipped in web
            // runs.
            Platform.runLater(() -> {
                new Alerts(model).showErrorAlert(
                        "Database connection can't be made currently &\nApp has to be closed.",
                        "Please try again later.");
                dbCon.closeHikariPool();
                if (!Setting.WEB_RUN) {
                    Services.get(LifecycleService.class).ifPresent(LifecycleService::shutdown);
                }
            });
        }
    }

    /**
     * Uses the same Flyway settings and TBL_MIGRATIONS table as the Android method but its own
     * script location. It has no catch, so a FlywayException goes straight to the caller.
     */
    public void dbMigrateDesktop() {
        Flyway flyway = Flyway.configure()
                .baselineOnMigrate(true)
                .dataSource(dbCon.getHikariPool().getDataSource())
                .locations("com/briverio/databaserunner/db/migration_desktop")
                .sqlMigrationPrefix("V")
                .table("TBL_MIGRATIONS")
                .ignoreIgnoredMigrations(true)
                .load();
        flyway.migrate();
    }
    // </editor-fold>

}
