package javax.robotics.ode;

import javax.robotics.vecmath.RVector;

/*
 * Second order differential equation q'' = xDot2(q, q')
 */
public interface DerivableFunction2 {

  /* second derivative of q */
  RVector xDot2(RVector q, RVector qp);

}
