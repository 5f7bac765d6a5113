/*
 * Computes joint torques that pull the end effector toward pd. A spring-damper force is built in
 * Cartesian space from the position error and the tip velocity J qp. That force is mapped to the
 * joints through the Jacobian transpose, and the gravity torque is added. Only pd is read; pppd
 * and ppd do not affect the result.
 */
package javax.robotics.engine.controllers;

import javax.robotics.engine.robots.Robot;
import javax.robotics.vecmath.Matrix;
import javax.robotics.vecmath.RVector;
import javax.robotics.vecmath.RVector3d;
import javax.vecmath.GVector;
import javax.vecmath.Vector3d;

/*
 * PD control with gravity compensation in the operational space:
 * tau = g(q) + J^T (Kp (pd - p) - Kd J qp)
 */
public class GravityCompensation implements EndEffController {
  private final Robot            robot;
  private final double           kd,
      kp;

  public GravityCompensation(Robot robot, double kd, double kp) {
    this.robot = robot;
    this.kd = kd;
    this.kp = kp;
  }

  public RVector torqueCmd(RVector3d pppd, RVector3d ppd, RVector3d pd) {
    RVector q = robot.getQ(), zero = new RVector(q.getSize());
    Matrix j = robot.jacobian();
    Vector3d p = new Vector3d();
    robot.kine().get(p);

    // v is the tip velocity J qp, and subtracting kd v makes the force oppose the motion of the
    // tip.
    GVector f = new GVector(pd), v = j.times(robot.getQp());
    f.sub(new GVector(p));
    f.scale(kp);
    v.scale(kd);
    f.sub(v);

    RVector tau = new RVector(q.getSize());
    // GVector.mul(vector, matrix) forms the row product f^T J, which equals J^T f, a dof-long
    // vector because J is 3 x dof.
    tau.mul(f, j);
    // With zero velocity and acceleration, inverse dynamics leaves only the torque due to the
    // robot's set gravity, g(q).
    tau.add(robot.torque(q, zero, zero));
    return tau;
  }

}
