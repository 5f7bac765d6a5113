package javax.robotics.engine.controllers;

import javax.robotics.engine.robots.Robot;
import javax.robotics.vecmath.DMatrix;
import javax.robotics.vecmath.Matrix;
import javax.robotics.vecmath.RVector;

/*
 * Robust control around a fixed inertia estimate B:
 * y = qppd + Kd e' + Kp e + w, tau = B y + torque(q, qp, 0)
 */
public class RobustControl implements JointController {
  private final Robot            robot;
  private final DMatrix          kp,
      kd;
  private final Matrix           inertia;
  private final double           rho,
      epsilon;

  public RobustControl(Robot robot, DMatrix kp, DMatrix kd, Matrix inertia,
      double rho, double epsilon) {
    this.robot = robot;
    this.kp = kp;
    this.kd = kd;
    this.inertia = inertia;
    this.rho = rho;
    this.epsilon = epsilon;
  }

  public RVector torqueCmd(RVector[] ref) {
    RVector q = robot.getQ(), qp = robot.getQp();
    RVector e = new RVector(ref[0]), ep = new RVector(ref[1]);
    RVector y = new RVector(ref[2]), z = new RVector(q.getSize());
    e.sub(q);
    ep.sub(qp);

    // z = D^T Q xi, Q solving H^T Q + Q H = -I for H = [0 1; -kp -kd]
    for (int i = 0; i < z.getSize(); i++) {
      double p = kp.getElement(i, i), d = kd.getElement(i, i);
      z.setElement(i, e.getElement(i) / (2 * p)
          + ep.getElement(i) * (1 + p) / (2 * p * d));
    }

    // w = rho z / |z|, or rho z / epsilon when |z| < epsilon
    z.scale(rho / Math.max(z.norm(), epsilon));

    y.add(kd.times(ep));
    y.add(kp.times(e));
    y.add(z);
    RVector tau = inertia.times(y);
    tau.add(robot.torque(q, qp, new RVector(q.getSize())));
    return tau;
  }

}
