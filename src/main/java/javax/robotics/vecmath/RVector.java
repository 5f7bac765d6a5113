/*
 * Subclass of GVector with constructors by size, by values, and copying another vector.
 */
package javax.robotics.vecmath;

import javax.vecmath.GVector;

/*
 * Vector of any size
 */
public class RVector extends GVector {

  public RVector(int size) {
    super(size);
  }

  public RVector(double[] values) {
    super(values);
  }

  public RVector(RVector copy) {
    super(copy);
  }

}
