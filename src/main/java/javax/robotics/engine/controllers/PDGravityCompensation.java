/*
 * Joint-space PD law: the torque is gravity g(q), from inverse dynamics at zero velocity and
 * acceleration, plus Kp times the position error, minus Kd times the measured velocity. Only
 * ref[0] is read, so a reference array holding just qd is enough.
 */
package javax.robotics.engine.controllers;

import javax.robotics.engine.robots.Robot;
import javax.robotics.vecmath.DMatrix;
import javax.robotics.vecmath.RVector;

/*
 * Proportional Derivative with gravity compensation:
 * tau = Kp (qd - q) - Kd qp + g(q)
 */
public class PDGravityCompensation implements JointController {
  private final Robot            robot;
  private final DMatrix          kp,
      kd;

  public PDGravityCompensation(Robot robot, DMatrix kp, DMatrix kd) {
    this.robot = robot;
    this.kp = kp;
    this.kd = kd;
  }

  public RVector torqueCmd(RVector[] ref) {
    RVector q = robot.getQ(), zero = new RVector(q.getSize());
    RVector e = new RVector(ref[0]);
    e.sub(q);

    RVector tau = robot.torque(q, zero, zero);
    tau.add(kp.times(e));
    tau.sub(kd.times(robot.getQp()));
    return tau;
  }

}
