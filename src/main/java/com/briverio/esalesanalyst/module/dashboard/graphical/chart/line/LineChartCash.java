/*
 * Draws the cash payment in, payment out and balance as three points of one line in a JavaFX line
 * chart, wrapped in a StackPane that getView returns.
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

public class LineChartCash{
    
    private final StackPane view;
    
    private LineChart<String, Integer> lineChart;
    
    private final Trans hTrans;
    
    public LineChartCash(Model model, double balance, double paymentIn, double paymentOut){
        hTrans = new Trans(model);
        
        initUI(view = new StackPane(), balance, paymentIn, paymentOut);
    }
    
    /**
     * The chart is created here, so lineChart stays null until the constructor's call to initUI
     * reaches this line.
     */
    private void initUI(StackPane view, double balance, double paymentIn, double paymentOut){
        CategoryAxis categoryAxis = new CategoryAxis();
        NumberAxis numberAxis = new NumberAxis();
        
        lineChart = new LineChart(categoryAxis, numberAxis);
        lineChart.setMinWidth(100);
        lineChart.setMinHeight(150);
        categoryAxis.setSide(Side.BOTTOM);
        numberAxis.setSide(Side.LEFT);
        lineChart(balance, paymentIn, paymentOut);
        
        view.getChildren().add(lineChart);
    }
    
    public StackPane getView(){
        return view;
    }
    
    /**
     * Plots the doubles exactly as received, with no rounding step, in the order payment_in,
     * payment_out, balance; the series name comes from the line_chart_cash key.
     */
    private void lineChart(double balance, double paymentIn, double paymentOut){
        XYChart.Series series = new XYChart.Series<>();
        series.getData().add(new XYChart.Data(hTrans.trans("payment_in"), paymentIn));
        series.getData().add(new XYChart.Data(hTrans.trans("payment_out"), paymentOut));
        series.getData().add(new XYChart.Data(hTrans.trans("balance"), balance));
        series.setName(hTrans.trans("line_chart_cash"));
        
        lineChart.getData().add(series);
    }
}
