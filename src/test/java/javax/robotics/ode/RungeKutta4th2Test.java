/*
 * Integrates q'' = -q for ten steps of 0.1 s and compares the result with cos t and -sin t at t =
 * 1, within 1e-6.
 */
package javax.robotics.ode;

import static org.junit.Assert.assertEquals;

import javax.robotics.vecmath.RVector;

import org.junit.Test;

public class RungeKutta4th2Test {

  /* q'' = -q from q = 1, qp = 0: q = cos t */
  @Test
  public void harmonicOscillator() {
    RVector q0 = new RVector(new double[] { 1 });
    Solver2 s = new RungeKutta4th2(0.1, q0, new RVector(1), (q, qp) -> {
      RVector a = new RVector(q);
      a.negate();
      return a;
    });
    for (int i = 0; i < 10; i++) {
      // Feeding the last stored state back in advances the solution one step at a time.
      s.step(s.getLastValuePosition(), s.getLastValueVelocity());
    }

    assertEquals(1.0, s.getTime(), 1e-12);
    assertEquals(Math.cos(1), s.getLastValuePosition().getElement(0), 1e-6);
    assertEquals(-Math.sin(1), s.getLastValueVelocity().getElement(0), 1e-6);
    // The constructor copied q0, so stepping leaves the caller's vector at 1.
    assertEquals(1.0, q0.getElement(0), 0);
  }

}
