/*
 * Draws one bar chart of bank figures inside a StackPane: a single series with three bars for
 * money in, money out and balance, whose category labels and series name come from Trans lookups.
 * The constructor stores the model and builds the translator. initUI then creates the axes and
 * chart before filling them, and getView returns the pane.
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

public final class ColumnChartBank {

    private final StackPane view;
    private CategoryAxis categoryAxis;
    private NumberAxis numberAxis;
    private BarChart<String, Number> barChart;
    
    
    
    private Model model;
    private Trans hTrans;

    public ColumnChartBank(Model model, double balance, double paymentIn, double paymentOut) {
        
        this.model = model;
        this.hTrans = new Trans(model);
        // Constructor argument order is balance, then in, then out, matching what the dashboard
        // passes.
        initUI(view = new StackPane(), balance,paymentIn, paymentOut);
    }
    
    private void initUI(StackPane view, double balance, double paymentIn, double paymentOut) {
        
        //Defining the x axis                
        categoryAxis = new CategoryAxis();   
        
        //Defining the y axis                
        numberAxis = new NumberAxis();
        
        //Creating the bar chart
        barChart = new BarChart<>(categoryAxis, numberAxis);
        //Setting the positions of axes of the chart
        categoryAxis.setSide(Side.BOTTOM);
        numberAxis.setSide(Side.LEFT);
        // A minimum size of 100 by 150 keeps the chart from collapsing when its container is
        // squeezed.
        barChart.setMinWidth(100);
        barChart.setMinHeight(150);
        // Data is added only after barChart exists, since columnCahrt writes into its data list.
        columnCahrt(balance, paymentIn, paymentOut); 
        
        view.getChildren().add(barChart);
        
    }
    
    public StackPane getView() {
        return view;
    }

    private void columnCahrt(double balance, double paymentIn, double paymentOut) {
        
          XYChart.Series<String,Number> series1 = new XYChart.Series<>();
          // Bars are added in this order, so the categories read in, out, balance from left to
          // right.
          series1.getData().add(new XYChart.Data(hTrans.trans("payment_in"), paymentIn));
          series1.getData().add(new XYChart.Data(hTrans.trans("payment_out"), paymentOut));
          // Balance can be negative, e.g. 100 in and 300 out gives -200, drawn as a bar below the
          // zero line.
          series1.getData().add(new XYChart.Data(hTrans.trans("balance"), balance));
          series1.setName(hTrans.trans("bar_chart_bank"));
          barChart.getData().addAll(series1);         
       
    }

}
