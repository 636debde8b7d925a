/*
 * Draws the bank payment in, payment out and balance as three points of one line in a JavaFX line
 * chart inside a StackPane. Unlike the cash line chart, it passes each value through
 * Formatter.getValWithoutDecimal and plots the int that the result gives.
 */
package com.briverio.esalesanalyst.module.dashboard.graphical.chart.line;

import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;

import javafx.geometry.Side;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.layout.StackPane;

public class LineChartBank{
    
    private final StackPane view;
    
    private LineChart lineChart;
    
    private final Trans hTrans;
    
    public LineChartBank(Model model, double balance, double paymentIn, double paymentOut){
        hTrans = new Trans(model);
        
        initUI(view = new StackPane(), balance, paymentIn, paymentOut);
    }
    
    /**
     * This method is public, unlike its counterparts in the other chart classes; each call creates
     * a new chart, replaces the lineChart field and adds the chart to the given view.
     */
    public void initUI(StackPane view, double balance, double paymentIn, double paymentOut){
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
     * Each value goes to getValWithoutDecimal, and the intValue of its result is plotted, so the
     * points are ints rather than the doubles received.
     */
    private void lineChart(double balance, double paymentIn, double paymentOut){
        Formatter formatter = new Formatter();
        // The series is typed Integer to match the int values added below.
        XYChart.Series<String, Integer> series = new XYChart.Series<>();
        series.getData().add(new XYChart.Data(hTrans.trans("payment_in"), formatter.getValWithoutDecimal(paymentIn).intValue()));
        series.getData().add(new XYChart.Data(hTrans.trans("payment_out"), formatter.getValWithoutDecimal(paymentOut).intValue()));
        series.getData().add(new XYChart.Data(hTrans.trans("balance"), formatter.getValWithoutDecimal(balance).intValue()));
        // The series name, taken from the line_chart_bank key, is the text shown in the chart
        // legend.
        series.setName(hTrans.trans("line_chart_bank"));
        
        lineChart.getData().addAll(series);
    }
}
