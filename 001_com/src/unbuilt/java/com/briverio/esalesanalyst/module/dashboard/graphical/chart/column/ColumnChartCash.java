/*
 * Same bar chart as the bank version, but for cash-register figures: one series of money in, money
 * out and balance, named by the "bar_chart_cash" translation. Here the axes and chart are field
 * initialisers, so they exist before the constructor runs initUI, which only sets axis sides,
 * minimum size and data.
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

public final class ColumnChartCash  {

    private final StackPane view;
    final CategoryAxis xAxis = new CategoryAxis();
    final NumberAxis yAxis = new NumberAxis();
    /**
     * Created with the object, before the constructor body runs, so initUI can style and fill it
     * directly.
     */
    final BarChart<String, Number> bc =
    new BarChart<>(xAxis, yAxis);
    
    private Model model;
    private Trans hTrans;

    public ColumnChartCash(Model model, double balance, double paymentIn, double paymentOut) {
        
        this.model = model;
        this.hTrans = new Trans(model);
        initUI(view = new StackPane(), balance, paymentIn, paymentOut);
    }
    
    private void initUI(StackPane view, double balance, double paymentIn, double paymentOut) {
        
        xAxis.setSide(Side.BOTTOM);
        yAxis.setSide(Side.LEFT);
        
        bc.setMinWidth(100);
        bc.setMinHeight(150);
        columnCahrt(balance, paymentIn, paymentOut); 
        
        view.getChildren().add(bc);
        
    }
    
    public StackPane getView() {
        return view;
    }

    private void columnCahrt(double balance, double paymentIn, double paymentOut) {
        
          // Raw series type, so the values are not checked against String and Number at compile
          // time; each bar is labelled by a translated key.
          XYChart.Series series1 = new XYChart.Series();
          series1.getData().add(new XYChart.Data(hTrans.trans("payment_in"), paymentIn));
          series1.getData().add(new XYChart.Data(hTrans.trans("payment_out"), paymentOut));
          // Balance is in minus out as computed by the dashboard, e.g. 800 in and 300 out gives a
          // third bar of 500.
          series1.getData().add(new XYChart.Data(hTrans.trans("balance"), balance));
          series1.setName(hTrans.trans("bar_chart_cash"));
          bc.getData().addAll(series1);         
       
    }

}
