package javax.robotics.engine.controllers;

import javax.robotics.vecmath.RVector;

/*
 * Control law in the joint space
 */
public interface JointController {

  /* joint torques for the reference {qd, qpd, qppd} (or its first elements) */
  RVector torqueCmd(RVector[] ref);

}
