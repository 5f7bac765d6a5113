package javax.robotics.ode;

import javax.robotics.vecmath.RVector;

/*
 * Step by step solver of a second order differential equation
 */
public interface Solver2 {

  /* time of the last values */
  double getTime();

  RVector getLastValuePosition();

  RVector getLastValueVelocity();

  /* advance the state (q, qp) by one time step */
  void step(RVector q, RVector qp);

}
