/*
 * Builds a JavaFX line chart of three bank figures (payment in, payment out and balance) inside a
 * StackPane that callers get from getView. The constructor keeps the model and makes a Trans
 * helper from it, and initUI then creates the axes and the chart. lineChart adds one series whose
 * category labels and legend name come from Trans lookups. The values are set only at
 * construction, so showing new figures needs a new instance.
 */
package com.briverio.esalesanalyst.module.dashboard.graphical.chart.line;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;

import javafx.geometry.Side;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.layout.StackPane;

public class LineChartBank
{
    private final StackPane view;
    
    private CategoryAxis categoryAxis;
    private NumberAxis numberAxis;
    
    private LineChart<String, Integer> lineChart;

    private Model model;
    private Trans hTrans;

    public LineChartBank(Model model, final double balance, final double paymentIn, final double paymentOut)
    {
        this.model = model;
        hTrans = new Trans(model);
        view = new StackPane();
        initUI(view, balance, paymentIn, paymentOut);
    }
    
    /**
     * This replaces both axes and the chart on each call, and it adds a further chart to the
     * StackPane it is given, so it is meant to run once, from the constructor.
     */
    public void initUI(StackPane view, final double balance, final double paymentIn, final double paymentOut)
    {
        categoryAxis = new CategoryAxis();
        numberAxis = new NumberAxis();
        
        lineChart = new LineChart(categoryAxis, numberAxis);
        lineChart.setMinWidth(100);
        lineChart.setMinHeight(150);
        
        categoryAxis.setSide(Side.BOTTOM);
        numberAxis.setSide(Side.LEFT);
        
        // The series is added only after the chart exists, because lineChart writes into the
        // lineChart field.
        lineChart(balance, paymentIn, paymentOut);
        view.getChildren().add(lineChart);
    }
    
    public StackPane getView()
    {
        return view;
    }
    
    private void lineChart(final double balance, final double paymentIn, final double paymentOut)
    {
        XYChart.Series series = new XYChart.Series();
        
        // Categories appear in insertion order, so the line runs payment in, payment out, balance
        // from left to right; for example 500, 200, 300 plots a dip and then a rise.
        series.getData().add(new XYChart.Data<>(hTrans.trans("payment_in"), paymentIn));
        series.getData().add(new XYChart.Data<>(hTrans.trans("payment_out"), paymentOut));
        series.getData().add(new XYChart.Data<>(hTrans.trans("balance"), balance));
        
        // This name is the series' legend entry.
        series.setName(hTrans.trans("line_chart_bank"));
        
        lineChart.getData().add(series);
    }
}
