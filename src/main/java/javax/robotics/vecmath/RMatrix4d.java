package javax.robotics.vecmath;

import javax.vecmath.Matrix4d;

/*
 * Homogeneous transform: rotation and position (m03, m13, m23)
 */
public class RMatrix4d extends Matrix4d {

  public RMatrix4d() {
    setIdentity();
  }

}
