/*
 * Builds the graphical dashboard screen, a header label over two chart areas: one for the cash
 * register and one for bank statements. The constructor creates the helpers from the shared model
 * and assembles the layout into a StackPane, which callers get from getView. Each chart method
 * reads all rows of its table to total money in and money out. It then reads the chart type from
 * the settings table and adds one matching chart to its own VBox, passing the balance (in minus
 * out) and both totals. Database errors are logged rather than thrown, so the screen is still
 * built.
 */
package com.briverio.esalesanalyst.module.dashboard.graphical;

import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.dashboard.graphical.chart.column.ColumnChartBank;
import com.briverio.esalesanalyst.module.dashboard.graphical.chart.column.ColumnChartCash;
import com.briverio.esalesanalyst.module.dashboard.graphical.chart.line.LineChartBank;
import com.briverio.esalesanalyst.module.dashboard.graphical.chart.line.LineChartCash;
import com.briverio.esalesanalyst.module.dashboard.graphical.chart.pie.PieChartBank;
import com.briverio.esalesanalyst.module.dashboard.graphical.chart.pie.PieChartCash;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class DashboardGraphical {
    
    /**
     * Root node returned by getView; it is final, so it is assigned exactly once, inside the
     * constructor's initUI call.
     */
    private final StackPane view;
    /**
     * vbxMain stacks the header, then vbxCash, then vbxBank, so the cash chart appears above the
     * bank chart.
     */
    private VBox vbxMain, vbxCash, vbxBank;
    private HBox hbxHeader;
    private Label lblHeader;
    
    private Model model;
    private View hView;
    private Trans hTrans;
    private Connection dbCon;
    
    public DashboardGraphical(Model model) {
        this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.dbCon = new Connection(model);
        // The pane is created and stored in the same expression, so initUI fills the node that
        // getView later returns. The helpers above must exist first, because initUI uses hTrans
        // and the chart methods use dbCon.
        initUI(view = new StackPane());
    }
    
    /**
     * Cash is built before bank; when no chart name is set, each method adds a pie chart of its
     * own totals.
     */
    private void initUI(StackPane view) {
        vbxMain = new VBox();
        vbxCash = new VBox();
        vbxBank = new VBox();
        hbxHeader = new HBox();
        lblHeader = new Label(hTrans.trans("graphical"));
        // The header gets a separate style class only when the model's language name is exactly
        // "Urdu"; any other value, including null, gets "header".
        if ("Urdu".equals(model.getLanguageName())) {
            hbxHeader.getStyleClass().add("header-ur");
        } else {
            hbxHeader.getStyleClass().add("header");
        }

        view.setStyle("-fx-background-color: #DBE0E7");
        hbxHeader.getChildren().addAll(new Node[]{lblHeader});
        vbxMain.getChildren().addAll(new Node[]{hbxHeader, vbxCash, vbxBank});
        vbxMain.setStyle("-fx-background-color: #DBE0E7");
        if (Setting.ANDROID_RUN) {
            vbxMain.getStyleClass().add("view-form");
        }
        // Both chart methods run synchronously here, each opening its own database connections,
        // before vbxMain is added to the view.
        getChartNameCash();
        getChartNameBank();

        
        view.getChildren().addAll(new Node[]{vbxMain});
        // The shortcut and permission helpers are called only after vbxMain is in the tree, so
        // they receive the finished layout.
        hView.buttonShortcut(null, null, null, null, null, null);
        hView.getUserPermissions(view, vbxMain, null, null, null, null, null, null, 1);
    }
    
    public StackPane getView() {
        return view;
    }
    
    private void getChartNameCash() {
        new SQL(model);
        // Totals start at zero, so an empty table or a failed query still yields a chart of zeros,
        // with balance 0 - 0 = 0.
        double paymentIn = 0.0;
        double paymentOut = 0.0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet sumRs = dbCon.csExecuteQuery(con, "SELECT payment_in, payment_out FROM tbl_cash_register");
            // Every row is summed in Java; for rows of 500/0 and 0/200 the totals are 500 in and
            // 200 out.
            while (sumRs.next()) {
                paymentIn = paymentIn + sumRs.getDouble("payment_in");
                paymentOut = paymentOut + sumRs.getDouble("payment_out");
            }
            sumRs.close();

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }


        // A second connection is opened for the setting lookup, because the first was closed by
        // its try-with-resources.
        try (java.sql.Connection con = dbCon.getConnection()) {
            // Only the first returned row counts. Rows with an empty chart_name are filtered out,
            // and under SQL comparison rules NULL values are too.
            ResultSet chartRs = dbCon.csExecuteQuery(con, "SELECT chart_name From tbl_setting WHERE chart_name !=''");
            if (chartRs.next()) {
                String chartName = chartRs.getString("chart_name");
                // Names must match exactly, including case; any other value falls to default and
                // leaves vbxCash empty, so no cash chart is shown.
                switch (chartName) {
                    case "Pie Chart":
                        // Balance is passed first: with 500 in and 200 out, the chart receives
                        // 300, 500, 200.
                        PieChartCash chart = new PieChartCash(model,  (paymentIn - paymentOut),paymentIn, paymentOut);
                        vbxCash.getChildren().add(chart.getView());
                        break;
                    case "Line Chart":
                        LineChartCash line = new LineChartCash(model, (paymentIn - paymentOut),paymentIn, paymentOut);
                        vbxCash.getChildren().add(line.getView());
                        break;
                    case "Column Chart":
                        ColumnChartCash col = new ColumnChartCash(model, (paymentIn - paymentOut),paymentIn, paymentOut);
                        vbxCash.getChildren().add(col.getView());
                        break;
                        
                    default:
                        break;
                }
            }else {
                // With no chart name set, a pie chart of the cash totals is drawn.
                PieChartCash chart = new PieChartCash(model, (paymentIn - paymentOut),paymentIn, paymentOut);
                vbxCash.getChildren().add(chart.getView());
                
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    
    /**
     * Same as the cash method but over tbl_bank_statement into vbxBank.
     */
    private void getChartNameBank() {
        new SQL(model);
        double paymentin = 0.0;
        double paymentout = 0.0;

        // The bank totals follow the same zero-default rule as the cash totals: a failed query is
        // logged, and the chart still shows zeros.
        try (java.sql.Connection con = dbCon.getConnection()) {

            ResultSet sumRs = dbCon.csExecuteQuery(con, "SELECT payment_in, payment_out FROM tbl_bank_statement");

            while (sumRs.next()) {
                paymentin = paymentin + sumRs.getDouble("payment_in");
                paymentout = paymentout + sumRs.getDouble("payment_out");
            }
            sumRs.close();

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet chartRs = dbCon.csExecuteQuery(con, "SELECT chart_name From tbl_setting WHERE chart_name != ''");
            // With no chart name set, a pie chart of the bank totals is drawn.
            if (chartRs.next()) {
                String chart_Name = chartRs.getString("chart_name");
                // Both methods run the same setting query, so the cash and bank areas normally
                // show the same chart type.
                switch (chart_Name) {
                    case "Pie Chart":
                       PieChartBank chart = new PieChartBank(model, (paymentin - paymentout),paymentin, paymentout);
                        vbxBank.getChildren().add(chart.getView());
                        break;
                    case "Line Chart":
                       LineChartBank line = new LineChartBank(model, (paymentin - paymentout),paymentin, paymentout);
                        vbxBank.getChildren().add(line.getView());
                        break;
                    case "Column Chart":
                        ColumnChartBank col = new ColumnChartBank(model, (paymentin - paymentout),paymentin, paymentout);
                        vbxBank.getChildren().add(col.getView());
                        break;
                    // An unrecognised name leaves vbxBank empty, so the bank area shows nothing
                    // below the cash chart.
                    default:
                        break;
                }
            } else {
                PieChartBank bank = new PieChartBank(model, (paymentin - paymentout),paymentin, paymentout);
                vbxBank.getChildren().add(bank.getView());
            }

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    
}
