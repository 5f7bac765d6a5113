/*
 * Loads a two-link arm from the examples' configuration and compares DHRobot with closed-form
 * planar formulas at q = (0.4, 0.9). It checks the tip position, the Jacobian, the bias
 * acceleration J' qp, the gravity torques, and forward dynamics through the inertia matrix. In the
 * formulas both link lengths are 1, while l1 and l2 are distances to the centres of mass. jm is
 * the rotor inertia reflected on each joint.
 */
package javax.robotics.engine.robots;

import static org.junit.Assert.assertEquals;

import javax.robotics.vecmath.Matrix;
import javax.robotics.vecmath.RMatrix4d;
import javax.robotics.vecmath.RVector;
import javax.robotics.vecmath.RVector3d;

import org.junit.Test;

/*
 * The examples' loaded arm against the closed-form two-link model
 */
public class DHRobotTest {
  private final double           m1          = 50, m2 = 60, l1 = 0.5,
      l2 = 1 - 0.416667, i1 = 10, i2 = 12.083333, jm = 100, g = 9.81;
  /**
   * Nonzero angles so that every sine and cosine term in the formulas contributes.
   */
  private final double           q1          = 0.4, q2 = 0.9;
  private final double           c1          = Math.cos(q1),
      s1 = Math.sin(q1), c12 = Math.cos(q1 + q2), s12 = Math.sin(q1 + q2);

  private Robot load() throws Exception {
    Robot robot = new DHRobot(getClass().getClassLoader()
        .getResourceAsStream("example/conf/rr_book_chap6_load.xml"));
    // The base acceleration points along +y, so the gravity torques are g times the centre-of-mass
    // moments, which carry cosines.
    robot.setGravity(new RVector3d(0.0, g, 0.0));
    robot.setQ(new RVector(new double[] { q1, q2 }));
    return robot;
  }

  @Test
  public void kinematics() throws Exception {
    Robot robot = load();
    RMatrix4d t = robot.kine();
    assertEquals(c1 + c12, t.m03, 1e-9);
    assertEquals(s1 + s12, t.m13, 1e-9);

    Matrix j = robot.jacobian();
    assertEquals(-s1 - s12, j.getElement(0, 0), 1e-9);
    assertEquals(-s12, j.getElement(0, 1), 1e-9);
    assertEquals(c1 + c12, j.getElement(1, 0), 1e-9);
    assertEquals(c12, j.getElement(1, 1), 1e-9);

    // J' qp at the qp that acceleration makes current
    double w1 = 0.7, w2 = -1.1, w12 = w1 + w2;
    // Only the side effect is used: acceleration makes (q, qp) the current state, and
    // jacobianDotQp reads the stored qp.
    robot.acceleration(robot.getQ(), new RVector(new double[] { w1, w2 }),
        new RVector(2));
    RVector3d a = robot.jacobianDotQp();
    // At qpp = 0 with unit link lengths, the tip acceleration is purely centripetal: -(c1 w1^2 +
    // c12 w12^2) in x, and likewise with sines in y.
    assertEquals(-c1 * w1 * w1 - c12 * w12 * w12, a.x, 1e-9);
    assertEquals(-s1 * w1 * w1 - s12 * w12 * w12, a.y, 1e-9);
  }

  @Test
  public void dynamics() throws Exception {
    Robot robot = load();
    RVector q = robot.getQ(), zero = new RVector(2);
    // The m2 c1 term is there because the second link's mass rides at the end of the first link,
    // of length 1.
    double g1 = g * ((m1 * l1 + m2) * c1 + m2 * l2 * c12);
    double g2 = g * m2 * l2 * c12;
    RVector gq = robot.torque(q, zero, zero);
    assertEquals(g1, gq.getElement(0), 1e-4);
    assertEquals(g2, gq.getElement(1), 1e-4);

    // tau = M u + g(q) gives qpp = u
    double m11 = i1 + m1 * l1 * l1 + jm + i2
        + m2 * (1 + l2 * l2 + 2 * l2 * Math.cos(q2));
    double m12 = i2 + m2 * (l2 * l2 + l2 * Math.cos(q2));
    double m22 = i2 + m2 * l2 * l2 + jm, u1 = 2, u2 = -3;
    // jm appears only on the diagonal of M. With qp = 0, choosing tau = M u + g(q) must make
    // forward dynamics return u = (2, -3) within 1e-5.
    RVector qpp = robot.acceleration(q, zero, new RVector(new double[] {
        m11 * u1 + m12 * u2 + g1, m12 * u1 + m22 * u2 + g2 }));
    assertEquals(u1, qpp.getElement(0), 1e-5);
    assertEquals(u2, qpp.getElement(1), 1e-5);
  }

}
