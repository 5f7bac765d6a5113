package javax.robotics.engine.controllers;

import javax.robotics.vecmath.RVector;
import javax.robotics.vecmath.RVector3d;

/*
 * Control law in the operational space of the end effector
 */
public interface EndEffController {

  /* joint torques for the desired acceleration, velocity and position */
  RVector torqueCmd(RVector3d pppd, RVector3d ppd, RVector3d pd);

}
