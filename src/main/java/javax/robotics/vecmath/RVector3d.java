package javax.robotics.vecmath;

import javax.vecmath.Vector3d;

/*
 * Vector in the three-dimensional space
 */
public class RVector3d extends Vector3d {

  public RVector3d() {
  }

  public RVector3d(double x, double y, double z) {
    super(x, y, z);
  }

}
