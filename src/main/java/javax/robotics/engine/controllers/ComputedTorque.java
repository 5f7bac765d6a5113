package javax.robotics.engine.controllers;

import javax.robotics.engine.robots.Robot;
import javax.robotics.vecmath.DMatrix;
import javax.robotics.vecmath.RVector;

/*
 * Computed torque (inverse dynamics) control:
 * y = qppd + Kd (qpd - qp) + Kp (qd - q), tau = torque(q, qp, y)
 */
public class ComputedTorque implements JointController {
  private final Robot            robot;
  private final DMatrix          kp,
      kd;

  public ComputedTorque(Robot robot, DMatrix kp, DMatrix kd) {
    this.robot = robot;
    this.kp = kp;
    this.kd = kd;
  }

  public RVector torqueCmd(RVector[] ref) {
    RVector q = robot.getQ(), qp = robot.getQp();
    RVector e = new RVector(ref[0]), ep = new RVector(ref[1]);
    RVector y = new RVector(ref[2]);
    e.sub(q);
    ep.sub(qp);

    y.add(kd.times(ep));
    y.add(kp.times(e));
    return robot.torque(q, qp, y);
  }

}
