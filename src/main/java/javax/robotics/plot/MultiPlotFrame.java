package javax.robotics.plot;

import java.awt.GridLayout;

import javax.swing.JFrame;

/*
 * Window with plots in a grid, laid in the order they are added
 */
public class MultiPlotFrame extends JFrame {

  public MultiPlotFrame(String title, int rows, int cols) {
    super(title);
    getContentPane().setLayout(new GridLayout(rows, cols));
  }

  public MultiPlotFrame(String title) {
    this(title, 2, 2);
  }

  /* size the window and show it */
  public void create() {
    setSize(1000, 750);
    setVisible(true);
  }

}
