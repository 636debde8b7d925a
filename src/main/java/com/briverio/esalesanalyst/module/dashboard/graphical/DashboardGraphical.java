/*
 * Builds a dashboard screen that totals all payment_in and payment_out values from the cash
 * register and bank statement tables and shows each pair, with their difference as the balance, in
 * one chart per account. The constructor creates the helpers, and initUI then puts a header above
 * a cash box and a bank box. getChartNameCash and getChartNameBank fill those boxes. Each reads
 * the chart type from tbl_setting and picks the matching pie, line or column chart class. getView
 * returns the finished StackPane.
 */
package com.briverio.esalesanalyst.module.dashboard.graphical;

import com.briverio.esalesanalyst.db.DbConnection;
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

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class DashboardGraphical {

    /**
     * Root node returned by getView; it is final and assigned once, in the constructor's call to
     * initUI.
     */
    private final StackPane view;
    private VBox vbxMain;
    /**
     * Holds the cash chart; it sits in vbxMain above vbxBank, and getChartNameCash adds at most
     * one chart to it.
     */
    private VBox vbxCash;
    private VBox vbxBank;
    private HBox hbxHeader;
    private Label lblHeader;

    private Model model;
    private View hView;
    private Trans hTrans;

    private DbConnection dbCon;

    /**
     * The helpers must exist before initUI runs, because initUI uses hTrans for the header text
     * and the chart methods use dbCon and model.
     */
    public DashboardGraphical(Model model) {
        this.model = model;

        hView = new View(model);
        hTrans = new Trans(model);
        dbCon = new DbConnection(model);

        // The new StackPane is both stored in the field and passed in, so initUI fills the same
        // node that getView later returns.
        initUI(view = new StackPane());
    }

    /**
     * Builds the layout in this order: header, cash box, bank box, then the charts. It then
     * attaches vbxMain to the root and passes the root and vbxMain to the hView helpers.
     */
    private void initUI(StackPane view) {
        // Main views
        vbxMain = new VBox();
        vbxMain.setAlignment(Pos.CENTER);
        vbxMain.setPadding(new Insets(10));

        // add view
        vbxCash = new VBox();
        vbxBank = new VBox();

        hbxHeader = new HBox();
        lblHeader = new Label(hTrans.trans("graphical"));

        // A language name of "Urdu" gets the header-ur style class instead of header; the constant
        // is written first, so a null language name falls to the else branch.
        if("Urdu".equals(model.getLanguageName())){
            hbxHeader.getStyleClass().add("header-ur");
        }
        else{
            hbxHeader.getStyleClass().add("header");
        }

        // Main class style
        view.getStyleClass().add("form-root");

        // add to elements views
        hbxHeader.getChildren().addAll(lblHeader);

        // add to form
        vbxMain.getChildren().addAll(
                hbxHeader,
                vbxCash,
                vbxBank
        );

        vbxMain.getStyleClass().add("form-root");
        if (Setting.ANDROID_RUN()) {
            vbxMain.getStyleClass().add("view-form");
        }
        // Both boxes are already children of vbxMain, so the charts added here appear in place;
        // cash is filled first, and each method opens its own connections.
        getChartNameCash();
        getChartNameBank();

        view.getChildren().addAll(vbxMain);

        // shortcut key
        hView.buttonShortcut(null, null, null, null, null, null);

        // get user permission
        hView.getUserPermissions(view, vbxMain, null, null, null, null, null, null, 1);
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Totals every payment_in and payment_out row of tbl_cash_register, then draws one chart whose
     * balance is their difference; for example, totals of 500 in and 200 out give a balance of
     * 300.
     */
    private void getChartNameCash() {
        double paymentIn = 0;
        double paymentOut = 0;

        // If this query fails, the error is logged and both totals stay 0, so the chart below is
        // still built, with all three values at 0.
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT payment_in, payment_out FROM tbl_cash_register");
            while (rs1.next()) {
                paymentIn += rs1.getDouble("payment_in");
                paymentOut += rs1.getDouble("payment_out");
            }
            // The result set is closed here, before try-with-resources closes the connection it
            // came from.
            rs1.close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // A second connection reads the chart type, and only the first returned row is used; rows
        // with an empty or NULL chart_name are excluded, since comparing NULL with '' is not true
        // in SQL.
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT chart_name FROM tbl_setting WHERE chart_name != ''");
            if (rs.next()) {
                String chartName = rs.getString("chart_name");
                // Names must match exactly, including case and spaces; any other stored name
                // reaches default and leaves vbxCash without a chart.
                switch (chartName) {
                    case "Pie Chart":
                        PieChartCash chart = new PieChartCash(model, paymentIn - paymentOut, paymentIn, paymentOut);
                        vbxCash.getChildren().add(chart.getView());
                        break;
                    case "Line Chart":
                        LineChartCash chart1 = new LineChartCash(model, paymentIn - paymentOut, paymentIn, paymentOut);
                        vbxCash.getChildren().add(chart1.getView());
                        break;
                    case "Column Chart":
                        ColumnChartCash chart2 = new ColumnChartCash(model, paymentIn - paymentOut, paymentIn, paymentOut);
                        vbxCash.getChildren().add(chart2.getView());
                        break;
                    default:
                        break;
                }
            } else {
                // No chart type configured: default to a pie chart
                PieChartCash chart = new PieChartCash(model, paymentIn - paymentOut, paymentIn, paymentOut);
                vbxCash.getChildren().add(chart.getView());
            }
        } catch (SQLException ex) {
            // A failure here is only logged, so the cash box stays empty while the rest of the
            // screen still loads.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Follows the same steps as getChartNameCash but totals tbl_bank_statement and adds the Bank
     * chart classes to vbxBank; it runs the same tbl_setting query, so both boxes use whatever
     * chart type that query returns.
     */
    private void getChartNameBank() {
        double paymentin = 0;
        double paymentout = 0;

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT payment_in, payment_out FROM tbl_bank_statement");
            while (rs1.next()) {
                paymentin += rs1.getDouble("payment_in");
                paymentout += rs1.getDouble("payment_out");
            }
            rs1.close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT chart_name From tbl_setting WHERE chart_name != ''");
            if (rs.next()) {
                String chartName = rs.getString("chart_name");
                // When no case matches, nothing is added to vbxBank.
                switch (chartName) {
                    case "Pie Chart":
                        PieChartBank chart = new PieChartBank(model, paymentin - paymentout, paymentin, paymentout);
                        vbxBank.getChildren().add(chart.getView());
                        break;
                    case "Line Chart":
                        LineChartBank chart1 = new LineChartBank(model, paymentin - paymentout, paymentin, paymentout);
                        vbxBank.getChildren().add(chart1.getView());
                        break;
                    case "Column Chart":
                        ColumnChartBank chart2 = new ColumnChartBank(model, paymentin - paymentout, paymentin, paymentout);
                        vbxBank.getChildren().add(chart2.getView());
                        break;
                    default:
                        break;
                }
            } else {
                // No chart type configured: default to a pie chart
                PieChartBank chart = new PieChartBank(model, paymentin - paymentout, paymentin, paymentout);
                vbxBank.getChildren().add(chart.getView());
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
