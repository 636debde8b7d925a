/*
 * Installs cell factories on table columns so that Double values appear through Formatter's amount
 * or quantity formatting, and LocalDate values appear as dd/MM/yyyy labels. Stock rows below their
 * low-stock level are marked with the CSS class change-table-row. Each method replaces the
 * column's cell factory. Cells are reused across rows, so every updateItem resets text, graphic or
 * style for empty cells.
 */
package com.briverio.esalesanalyst.helper;

import com.briverio.esalesanalyst.module.stock.StockModel;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;

public class TableValueFormatter {

    /**
     * Empty cells and NaN values both render as blank text rather than a formatted amount.
     */
    public void getClmReturnValueAmount(TableColumn clm) {
        clm.setCellFactory((Object tc) -> new TableCell<TableValueFormatter, Double>() {

            @Override
            protected void updateItem(Double price, boolean empty) {
                super.updateItem(price, empty);
                Formatter formatter = new Formatter();
                if (empty) {
                    setText("");
                } else if (Double.isNaN(price)) {
                    setText("");
                } else {
                    setText(formatter.getAmtVal(price).toPlainString());
                }
            }

        });
    }

    /**
     * Renders exactly as getClmReturnValueAmount does, through Formatter.getAmtVal.
     */
    public void getClmReturnValueCustomAmount(TableColumn clm) {
        clm.setCellFactory((Object tc) -> new TableCell<TableValueFormatter, Double>() {

            @Override
            protected void updateItem(Double price, boolean empty) {
                super.updateItem(price, empty);
                Formatter formatter = new Formatter();
                if (empty) {
                    setText("");
                } else if (Double.isNaN(price)) {
                    setText("");
                } else {
                    setText(formatter.getAmtVal(price).toPlainString());
                }
            }

        });
    }

    /**
     * The date goes in a Label graphic rather than in the cell's text; a null item or an empty
     * cell clears the graphic.
     */
    public void getClmReturnValueDate(TableColumn clm) {
        clm.setCellFactory((Object tc) -> new TableCell<TableValueFormatter, LocalDate> () {
            @Override
            protected void updateItem(LocalDate item, boolean empty) {
                super.updateItem(item, empty);
                if (item != null && !empty) {
                     DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
                    setGraphic(new Label(item.format(dateFormatter)));
                } else {
                    setGraphic(null);
                }
            }
        });
    }

    /**
     * Same blank handling as the amount columns, but formatted through Formatter.getQtyVal.
     */
    public void getClmReturnValueQty(TableColumn clm) {
        clm.setCellFactory((Object tc) -> new TableCell<TableValueFormatter, Double>() {

            @Override
            protected void updateItem(Double price, boolean empty) {
                super.updateItem(price, empty);
                Formatter formatter = new Formatter();
                if (empty) {
                    setText("");
                } else if (Double.isNaN(price)) {
                    setText("");
                } else {
                    setText(formatter.getQtyVal(price).toPlainString());
                }
            }

        });
    }

    /**
     * In "Base Unit" mode lowQty is divided by packing parsed as an integer, e.g. lowQty 24 with
     * packing "12" gives 2.0. A lowQty of 0 falls back to settingQty as the threshold; a row is
     * marked when qty is below the threshold or is NaN.
     */
    public void lowStockRedTableRow(String value, TableColumn clm) {
        clm.setCellFactory((Object tc) -> new TableCell<StockModel, Double>() {

            @Override
            protected void updateItem(Double status, boolean empty) {
                super.updateItem(status, empty);
                Formatter formatter = new Formatter();
                // Removed first because rows are reused, so a row marked for an earlier item would
                // otherwise stay red.
                getTableRow().getStyleClass().remove("change-table-row");
                if (!empty) {
                    int rowIndex = getIndex();
                    // Quantities come from the row's StockModel item, not from the cell's own
                    // value, which only decides whether the cell is empty.
                    double qty = getTableView().getItems().get(rowIndex).getQty();
                    double lowQty = getTableView().getItems().get(rowIndex).getLowQty();
                    double settingQty = getTableView().getItems().get(rowIndex).getSettingQty();
                    String packing = getTableView().getItems().get(rowIndex).getPacking();
                    if (value.equals("Base Unit")) {
                        lowQty = lowQty / Integer.valueOf(packing);
                    }

                    if (Double.isNaN(qty)) {
                        setText("");
                        getTableRow().getStyleClass().add("change-table-row");
                    } else {
                        setText(formatter.getQtyVal(qty).toPlainString());
                        if (lowQty == 0) {
                            if (qty < settingQty) {
                                getTableRow().getStyleClass().add("change-table-row");
                            }
                        } else {
                            if (qty < lowQty) {
                                getTableRow().getStyleClass().add("change-table-row");
                            }
                        }
                    }
                } else {
                    setText("");
                }
            }

        });

    }

}
