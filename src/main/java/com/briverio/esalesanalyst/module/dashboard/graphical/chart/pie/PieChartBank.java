/*
 * Builds a pie chart with three slices, payment in, payment out and balance, inside a VBox that
 * getView returns. The constructor creates hTrans first because the slice builder needs it for
 * every slice label. The chart is built and filled once, and nothing here updates it afterwards.
 */
package com.briverio.esalesanalyst.module.dashboard.graphical.chart.pie;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.chart.PieChart;
import javafx.scene.layout.VBox;

public class PieChartBank {

    private final VBox view;
    private PieChart pieChart;
    private final Trans hTrans;

    public PieChartBank(Model model, double balance, double paymentIn, double paymentOut) {

        hTrans = new Trans(model);

        view = new VBox();
        initUI(view, balance, paymentIn, paymentOut);

    }

    private void initUI(VBox view, double balance, double paymentIn, double paymentOut) {

        pieChart = new PieChart();
        pieChart.setStartAngle(90);
        pieChart.setMinWidth(150);
        pieChart.setMinHeight(150);
        // The arguments follow the helper's order (balance, out, in), not the constructor's order.
        // They line up by name, so keep both orders in step when editing.
        pieChart(balance, paymentOut, paymentIn);

        view.getChildren().add(pieChart);
    }

    public VBox getView() {
        return view;
    }

    private void pieChart(double balance, double paymentOut, double paymentIn) {

        ObservableList<PieChart.Data> pieChartData = FXCollections.observableArrayList(
                new PieChart.Data(hTrans.trans("payment_in"), paymentIn),
                new PieChart.Data(hTrans.trans("payment_out"), paymentOut),
                new PieChart.Data(hTrans.trans("balance"), balance));

        pieChart.setData(pieChartData);

    }

}
