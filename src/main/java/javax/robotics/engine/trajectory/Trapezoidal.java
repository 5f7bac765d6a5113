/*
 * Gives each joint's position, velocity and acceleration at time t for a move from qs to qf
 * lasting tf. Each joint accelerates, cruises at its own speed, then decelerates. The scalar
 * interpolate wraps the vector one with one-element vectors and reads back element 0. The
 * constructor keeps the given vectors themselves, so later changes to them change the trajectory.
 */
package javax.robotics.engine.trajectory;

import javax.robotics.vecmath.RVector;

/*
 * Trapezoidal velocity profile per joint: constant acceleration, cruise
 * speed, constant deceleration, then rest at the end position
 */
public class Trapezoidal implements Trajectory {
  private final RVector          qs,
      qf, qpc;
  private final double           tf;

  /* start, end, cruise speed of each joint; duration */
  public Trapezoidal(RVector qs, RVector qf, RVector qpc, double tf) {
    this.qs = qs;
    this.qf = qf;
    this.qpc = qpc;
    this.tf = tf;
  }

  /* one joint */
  public Trapezoidal(double qs, double qf, double qpc, double tf) {
    this(new RVector(new double[] { qs }), new RVector(new double[] { qf }),
        new RVector(new double[] { qpc }), tf);
  }

  public double[] interpolate(double time) {
    RVector s = new RVector(1), sp = new RVector(1), spp = new RVector(1);
    interpolate(time, s, sp, spp);
    return new double[] { s.getElement(0), sp.getElement(0), spp.getElement(0) };
  }

  /**
   * q, qp and qpp must hold at least as many elements as qs; each element i is overwritten.
   */
  public void interpolate(double t, RVector q, RVector qp, RVector qpp) {
    for (int i = 0; i < qs.getSize(); i++) {
      double q0 = qs.getElement(i), q1 = qf.getElement(i);
      double vc = qpc.getElement(i);
      // The cruise covers the distance at speed vc for tf - tc, so tc = tf - |q1 - q0| / vc; from
      // 1 to 0 in 1 s at 1.5 this gives tc = 1/3. A proper profile needs |q1 - q0| / tf < vc <= 2
      // |q1 - q0| / tf. Equal start and end give tc = tf and a = 0, so the joint stays at q0.
      double tc = tf - Math.abs(q1 - q0) / vc;   // acceleration time
      // In the example, signum(-1) * 1.5 / (1/3) = -4.5.
      double a = Math.signum(q1 - q0) * vc / tc;

      // Times up to tc, including negative ones, use the parabola from q0. Cruise runs to tf - tc.
      // Deceleration mirrors the start, measured back from tf. After tf the joint rests at q1.
      if (t <= tc) {
        set(i, q, qp, qpp, q0 + a * t * t / 2, a * t, a);
      } else if (t <= tf - tc) {
        set(i, q, qp, qpp, q0 + a * tc * (t - tc / 2), a * tc, 0);
      } else if (t <= tf) {
        set(i, q, qp, qpp, q1 - a * (tf - t) * (tf - t) / 2, a * (tf - t), -a);
      } else {
        set(i, q, qp, qpp, q1, 0, 0);
      }
    }
  }

  private static void set(int i, RVector q, RVector qp, RVector qpp,
      double p, double v, double a) {
    q.setElement(i, p);
    qp.setElement(i, v);
    qpp.setElement(i, a);
  }

}
