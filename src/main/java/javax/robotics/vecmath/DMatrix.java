/*
 * Builds an n x n matrix that is zero except for the given diagonal values.
 */
package javax.robotics.vecmath;

/*
 * Square diagonal matrix
 */
public class DMatrix extends Matrix {

  public DMatrix(double[] diagonal) {
    super(diagonal.length, new double[diagonal.length * diagonal.length]);
    for (int i = 0; i < diagonal.length; i++) {
      setElement(i, i, diagonal[i]);
    }
  }

}
