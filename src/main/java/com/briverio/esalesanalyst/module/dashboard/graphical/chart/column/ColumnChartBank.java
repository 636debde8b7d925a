/*
 * Draws the bank payment in, payment out and balance as three bars of one series in a JavaFX bar
 * chart, wrapped in a StackPane that getView returns.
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

public final class ColumnChartBank{
    
    private BarChart<String, Number> barChart;
    private final StackPane view;
    
    private final Trans hTrans;
    
    /**
     * All three values are plotted as given; DashboardGraphical passes balance as paymentIn minus
     * paymentOut.
     */
    public ColumnChartBank(Model model, double balance, double paymentIn, double paymentOut){
        hTrans = new Trans(model);
        
        initUI(view = new StackPane(), balance, paymentIn, paymentOut);
    }

    private void initUI(StackPane view, double balance, double paymentIn, double paymentOut) {
        CategoryAxis categoryAxis = new CategoryAxis();
        NumberAxis numberAxis = new NumberAxis();
        
        // The chart is built around the two local axes, so the side settings below apply to this
        // chart.
        barChart = new BarChart<>(categoryAxis, numberAxis);
        categoryAxis.setSide(Side.BOTTOM);
        numberAxis.setSide(Side.LEFT);
        barChart.setMinWidth(100);
        barChart.setMinHeight(150);
        
        columnChart(balance, paymentIn, paymentOut);
        
        view.getChildren().add(barChart);
    }
    
    public StackPane getView(){
        return view;
    }
    
     /**
      * Bars appear in the order they are added: payment_in, payment_out, then balance. Their
      * labels are what hTrans.trans returns for those keys, and the legend shows the series name
      * from the bar_chart_bank key.
      */
     private void columnChart(double balance, double paymentIn, double paymentOut){
        XYChart.Series<String, Number> series1 = new XYChart.Series<>();
        series1.getData().add(new XYChart.Data(hTrans.trans("payment_in"), paymentIn));
        series1.getData().add(new XYChart.Data(hTrans.trans("payment_out"), paymentOut));
        series1.getData().add(new XYChart.Data(hTrans.trans("balance"), balance));
        series1.setName(hTrans.trans("bar_chart_bank"));
        
        barChart.getData().add(series1);
    }
}
