/*
 * Draws the cash payment in, payment out and balance as three bars of one series in a JavaFX bar
 * chart inside a StackPane. It matches ColumnChartBank except that its axes and chart are fields
 * created when the object is built.
 */
package com.briverio.esalesanalyst.module.dashboard.graphical.chart.column;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;

import javafx.geometry.Side;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.layout.StackPane;

public final class ColumnChartCash{
    
    private final StackPane view;
    
    /**
     * These field initializers run before the constructor body, so initUI only sets sides and
     * sizes on a chart that already exists.
     */
    final CategoryAxis xAxis = new CategoryAxis();
    final NumberAxis yAxis = new NumberAxis();
    final BarChart<String,Number> bc = new BarChart<>(xAxis,yAxis);
    
    private final Trans hTrans;
    
    public ColumnChartCash(Model model, double balance, double paymentIn, double paymentOut){
        hTrans = new Trans(model);
        
        initUI(view = new StackPane(), balance, paymentIn, paymentOut);
    }

    private void initUI(StackPane view, double balance, double paymentIn, double paymentOut) {
        xAxis.setSide(Side.BOTTOM);
        yAxis.setSide(Side.LEFT);
        
        bc.setMinWidth(100);
        bc.setMinHeight(150);
        
        columnChart(balance, paymentIn, paymentOut);
        
        view.getChildren().add(bc);
    }
    
    public StackPane getView(){
        return view;
    }
    
    /**
     * Adds one series of three bars in the order payment_in, payment_out, balance, labelled
     * through hTrans.trans and named by the bar_chart_cash key.
     */
    private void columnChart(double balance, double paymentIn, double paymentOut){
        XYChart.Series<String, Number> series1 = new XYChart.Series<>();
        series1.getData().add(new XYChart.Data(hTrans.trans("payment_in"), paymentIn));
        series1.getData().add(new XYChart.Data(hTrans.trans("payment_out"), paymentOut));
        series1.getData().add(new XYChart.Data(hTrans.trans("balance"), balance));
        series1.setName(hTrans.trans("bar_chart_cash"));
        
        bc.getData().add(series1);
    }
}
