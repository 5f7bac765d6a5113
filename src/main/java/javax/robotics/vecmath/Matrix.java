package javax.robotics.vecmath;

import javax.vecmath.GMatrix;
import javax.vecmath.GVector;

/*
 * Matrix of any size
 */
public class Matrix extends GMatrix {

  /* values row after row */
  public Matrix(int rows, double[] values) {
    super(rows, values.length / rows, values);
  }

  /* product of this matrix and v */
  public RVector times(GVector v) {
    RVector r = new RVector(getNumRow());
    r.mul(this, v);
    return r;
  }

}
