package javax.robotics.engine.robots;

import javax.robotics.vecmath.Matrix;
import javax.robotics.vecmath.RMatrix4d;
import javax.robotics.vecmath.RVector;
import javax.robotics.vecmath.RVector3d;
import javax.vecmath.Vector3d;

/*
 * Robot arm: its state (q, qp), kinematics and dynamics
 */
public abstract class Robot {
  protected RVector              q,
      qp;
  protected RVector3d            gravity     = new RVector3d();

  public int getDof() {
    return q.getSize();
  }

  public void setQ(RVector q) {
    this.q = new RVector(q);
  }

  public RVector getQ() {
    return q;
  }

  public RVector getQp() {
    return qp;
  }

  /* acceleration of the base that stands for gravity */
  public void setGravity(RVector3d g) {
    gravity = g;
  }

  public RVector3d getGravity() {
    return gravity;
  }

  /* end effector's homogeneous transform at the current q */
  public abstract RMatrix4d kine();

  /* 3 x dof position Jacobian at the current q */
  public abstract Matrix jacobian();

  /* J'(q, qp) qp: end effector's acceleration when qpp = 0, without gravity */
  public abstract RVector3d jacobianDotQp();

  /*
   * Inverse dynamics with base acceleration g, the end effector exerting
   * force fext and moment next (base frame)
   */
  protected abstract RVector torque(RVector q, RVector qp, RVector qpp,
      Vector3d g, Vector3d fext, Vector3d next);

  /* joint torques that give qpp at (q, qp) under the set gravity */
  public RVector torque(RVector q, RVector qp, RVector qpp) {
    return torque(q, qp, qpp, gravity, new Vector3d(), new Vector3d());
  }

  public RVector acceleration(RVector q, RVector qp, RVector tau) {
    return acceleration(q, qp, tau, new RVector3d(), new RVector3d());
  }

  /*
   * Forward dynamics, qpp = M(q)^-1 (tau - torque(q, qp, 0)); (q, qp)
   * becomes the current state
   */
  public RVector acceleration(RVector q, RVector qp, RVector tau,
      RVector3d Fext, RVector3d Next) {
    setQ(q);
    this.qp = new RVector(qp);
    int n = getDof();
    RVector zero = new RVector(n), qpp = new RVector(n), b = new RVector(tau);
    Vector3d none = new Vector3d();
    Matrix m = new Matrix(n, new double[n * n]);

    // column j of the inertia matrix: qpp = e_j, qp = 0, no gravity
    for (int j = 0; j < n; j++) {
      qpp.zero();
      qpp.setElement(j, 1);
      m.setColumn(j, torque(q, zero, qpp, none, none, none));
    }
    b.sub(torque(q, qp, zero, gravity, Fext, Next));
    m.invert();
    qpp.mul(m, b);
    return qpp;
  }

}
