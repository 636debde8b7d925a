/*
 * Installs cell factories on TableView columns so amounts, quantities and dates are shown in a
 * fixed text form. Each method replaces the column's cell factory: the number cells pass values to
 * Formatter, and the date cell draws a Label.
 */
package com.briverio.esalesanalyst.helper;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;

//This class is used to format values in a TableView
public class TableValueFormatter {

    //Amount
    public void getClmReturnValueAmount(TableColumn clm) {
        // The factory is called for each cell the table creates, and cells are reused while
        // scrolling, so updateItem must reset the display for every item.
        clm.setCellFactory(tc -> {
            TableCell<TableValueFormatter, Double> cell = new TableCell<TableValueFormatter, Double>() {
                @Override
                protected void updateItem(Double price, boolean empty) {
                    super.updateItem(price, empty);
                    Formatter formatter = new Formatter();

                    // Empty rows, null values and NaN all show blank text; any other value is
                    // printed from getAmtVal's result with toPlainString.
                    if (empty || price == null) {
                        setText("");
                    } else if (Double.isNaN(price)) {
                        setText("");
                    } else {
                        setText(formatter.getAmtVal(price).toPlainString());
                    }
                }
            };
            return cell;
        });
    }

    //Date
    public void getClmReturnValueDate(TableColumn clm) {
        clm.setCellFactory(tc -> {
            TableCell<TableValueFormatter, LocalDate> cell = new TableCell<TableValueFormatter, LocalDate>() {

                @Override
                protected void updateItem(LocalDate item, boolean empty) {
                    super.updateItem(item, empty);
                    // Shown as a Label graphic in dd/MM/yyyy form, so day 5 of March appears as
                    // 05/03 followed by the four-digit year; the else branch clears the graphic so
                    // a reused cell shows no stale date.
                    if (item != null && !empty) {
                        DateTimeFormatter dateFormatter
                                = DateTimeFormatter.ofPattern("dd/MM/yyyy");
                        String val = item.format(dateFormatter);
                        setGraphic(new Label(val));
                    } else {
                        setGraphic(null);
                    }
                }

            };
            return cell;
        });
    }

    //Quantity
    public void getClmReturnValueQty(TableColumn clm) {
        clm.setCellFactory(tc -> {
            TableCell<TableValueFormatter, Double> cell = new TableCell<TableValueFormatter, Double>() {
                @Override
                protected void updateItem(Double price, boolean empty) {
                    super.updateItem(price, empty);
                    Formatter formatter = new Formatter();

                    if (empty || price == null) {
                        setText("");
                    } else if (Double.isNaN(price)) {
                        setText("");
                    } else {
                        // Same blank rules as the amount column, but the value goes through
                        // getQtyVal.
                        setText(formatter.getQtyVal(price).toPlainString());
                    }
                }
            };
            return cell;
        });
    }

}
