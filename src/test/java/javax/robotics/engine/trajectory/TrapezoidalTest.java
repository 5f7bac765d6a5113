/*
 * Checks one sample in each phase of a single-joint trapezoidal move, plus one after it ends.
 */
package javax.robotics.engine.trajectory;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class TrapezoidalTest {

  /* from 1 down to 0 in 1 s at speed 1.5: tc = 1/3 s, a = -4.5 */
  @Test
  public void phases() {
    Trajectory trj = new Trapezoidal(1.0, 0.0, 1.5, 1.0);
    // Acceleration phase: 1 - 4.5 * 0.2^2 / 2 = 0.91, and the velocity is -4.5 * 0.2 = -0.9.
    assertArrayEquals(new double[] { 0.91, -0.9, -4.5 }, trj.interpolate(0.2), 1e-9);
    // Cruise: 1 - 4.5 * (1/3) * (0.5 - 1/6) = 0.5 at speed -1.5.
    assertArrayEquals(new double[] { 0.5, -1.5, 0 }, trj.interpolate(0.5), 1e-9);
    // Deceleration: 0 + 4.5 * 0.1^2 / 2 = 0.0225 and -4.5 * 0.1 = -0.45, with acceleration +4.5.
    assertArrayEquals(new double[] { 0.0225, -0.45, 4.5 }, trj.interpolate(0.9), 1e-9);
    assertArrayEquals(new double[] { 0, 0, 0 }, trj.interpolate(1.5), 1e-9);
  }

}
