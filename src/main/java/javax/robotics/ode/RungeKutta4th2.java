/*
 * Integrates q'' = f(q, q') with classical fourth-order Runge-Kutta at a fixed step dt, treating
 * (q, qp) as one first-order state. step evaluates f four times, stores new q and qp vectors and
 * advances time by dt. The getters return the stored vectors; step replaces them rather than
 * writing into them. The vectors passed to step are only read, so feeding the getters' results
 * back in advances from the last state.
 */
package javax.robotics.ode;

import javax.robotics.vecmath.RVector;

/*
 * Fourth order Runge-Kutta on the state (q, qp), with qp' = f.xDot2(q, qp)
 */
public class RungeKutta4th2 implements Solver2 {
  private final double             dt;
  private final DerivableFunction2 f;
  /**
   * Starts at 0 and grows by dt per step.
   */
  private double                   time;
  private RVector                  q,
      qp;

  public RungeKutta4th2(double dt, RVector q0, RVector qp0,
      DerivableFunction2 f) {
    this.dt = dt;
    this.f = f;
    q = new RVector(q0);
    qp = new RVector(qp0);
  }

  public double getTime() {
    return time;
  }

  public RVector getLastValuePosition() {
    return q;
  }

  public RVector getLastValueVelocity() {
    return qp;
  }

  /**
   * The position update weights the slopes (qp, v2, v3, v4) and the velocity update weights (a1,
   * a2, a3, a4), each as 1, 2, 2, 1 over 6.
   */
  public void step(RVector q, RVector qp) {
    // the stage velocities v are the position slopes
    RVector a1 = f.xDot2(q, qp);
    RVector v2 = sum(qp, dt / 2, a1);
    RVector a2 = f.xDot2(sum(q, dt / 2, qp), v2);
    RVector v3 = sum(qp, dt / 2, a2);
    RVector a3 = f.xDot2(sum(q, dt / 2, v2), v3);
    RVector v4 = sum(qp, dt, a3);
    RVector a4 = f.xDot2(sum(q, dt, v3), v4);

    this.q = sum(q, dt / 6, weigh(qp, v2, v3, v4));
    this.qp = sum(qp, dt / 6, weigh(a1, a2, a3, a4));
    time += dt;
  }

  /* x + h y */
  private static RVector sum(RVector x, double h, RVector y) {
    RVector r = new RVector(x.getSize());
    r.scaleAdd(h, y, x);
    return r;
  }

  /* k1 + 2 k2 + 2 k3 + k4 */
  private static RVector weigh(RVector k1, RVector k2, RVector k3, RVector k4) {
    RVector r = new RVector(k2);
    r.add(k3);
    r.scale(2);
    r.add(k1);
    r.add(k4);
    return r;
  }

}
