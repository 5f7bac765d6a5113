package javax.robotics.engine.trajectory;

import javax.robotics.vecmath.RVector;

/*
 * Desired motion in time
 */
public interface Trajectory {

  /* fill q, qp, qpp with the desired position, velocity and acceleration */
  void interpolate(double time, RVector q, RVector qp, RVector qpp);

  /* {s, s', s''} of a single coordinate */
  double[] interpolate(double time);

}
