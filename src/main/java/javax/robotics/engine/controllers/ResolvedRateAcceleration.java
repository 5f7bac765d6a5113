/*
 * Turns a desired tip acceleration, velocity and position into joint torques. A PD-corrected tip
 * acceleration a is formed, and the bias J' qp is removed from it. The result is mapped to joint
 * accelerations with the least-squares pseudoinverse of the 3 x dof Jacobian. Inverse dynamics at
 * the current q and qp then gives the torque.
 */
package javax.robotics.engine.controllers;

import javax.robotics.engine.robots.Robot;
import javax.robotics.vecmath.Matrix;
import javax.robotics.vecmath.RVector;
import javax.robotics.vecmath.RVector3d;
import javax.vecmath.GVector;
import javax.vecmath.Vector3d;

/*
 * Resolved acceleration control:
 * a = pppd + Kv (ppd - J qp) + Kp (pd - p), qpp = J+ (a - J' qp),
 * tau = torque(q, qp, qpp)
 */
public class ResolvedRateAcceleration implements EndEffController {
  private final Robot            robot;
  private final double           kv,
      kp;

  public ResolvedRateAcceleration(Robot robot, double kv, double kp) {
    this.robot = robot;
    this.kv = kv;
    this.kp = kp;
  }

  public RVector torqueCmd(RVector3d pppd, RVector3d ppd, RVector3d pd) {
    RVector q = robot.getQ(), qp = robot.getQp();
    int n = q.getSize();
    Matrix j = robot.jacobian(), jtj = new Matrix(n, new double[n * n]);
    Vector3d p = new Vector3d();
    robot.kine().get(p);

    GVector a = new GVector(pppd), e = new GVector(pd), ev = new GVector(ppd);
    e.sub(new GVector(p));
    ev.sub(j.times(qp));
    e.scale(kp);
    ev.scale(kv);
    a.add(e);
    a.add(ev);
    a.sub(new GVector(robot.jacobianDotQp()));

    // J+ = (J^T J)^-1 J^T
    RVector b = new RVector(n);
    // b = a^T J, that is J^T a, a dof-long vector.
    b.mul(a, j);
    // J^T J is dof x dof and must be invertible, which needs J of rank dof: at most three joints,
    // and a pose that is not singular.
    jtj.mulTransposeLeft(j, j);
    jtj.invert();
    return robot.torque(q, qp, jtj.times(b));
  }

}
