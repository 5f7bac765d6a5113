package javax.robotics.plot;

import javax.robotics.vecmath.RVector;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/*
 * Panel with one line chart, a line series per legend entry
 */
public class MultiPlot extends ChartPanel {
  private final XYSeriesCollection data;

  public MultiPlot(String title, String xLabel, String yLabel, String[] legend) {
    super(ChartFactory.createXYLineChart(title, xLabel, yLabel,
        new XYSeriesCollection()));
    data = (XYSeriesCollection) getChart().getXYPlot().getDataset();
    for (String name : legend) {
      data.addSeries(new XYSeries(name, false));
    }
  }

  public void setXRange(double min, double max) {
    getChart().getXYPlot().getDomainAxis().setRange(min, max);
  }

  public void setYRange(double min, double max) {
    getChart().getXYPlot().getRangeAxis().setRange(min, max);
  }

  /* append a point to a series, without redrawing */
  public void addPoint(int dataset, double x, double y, boolean connected) {
    XYSeries series = data.getSeries(dataset);
    if (!connected) {
      series.add(x, Double.NaN, false); // a gap in the line
    }
    series.add(x, y, false);
  }

  /* element i of v to series i */
  public void addVector(double x, RVector v, boolean connected) {
    addVector(0, x, v, connected);
  }

  /* element i of v to series first + i */
  public void addVector(int first, double x, RVector v, boolean connected) {
    for (int i = 0; i < v.getSize(); i++) {
      addPoint(first + i, x, v.getElement(i), connected);
    }
  }

  /* empty a series, if there is one */
  public void clear(int dataset) {
    if (dataset < data.getSeriesCount()) {
      data.getSeries(dataset).clear();
    }
  }

  /* fit the axes to the data and redraw */
  public void fillPlot() {
    XYPlot plot = getChart().getXYPlot();
    plot.getDomainAxis().setAutoRange(true);
    plot.getRangeAxis().setAutoRange(true);
    for (int i = 0; i < data.getSeriesCount(); i++) {
      data.getSeries(i).fireSeriesChanged();
    }
  }

}
