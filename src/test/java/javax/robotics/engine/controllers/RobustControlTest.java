/*
 * Isolates the robust term w of RobustControl. With B = I, zero reference acceleration and the arm
 * at rest at q = 0, the torque is h + Kp e + Kd e' + w. The test subtracts everything except w.
 * One case puts |z| above epsilon, where w has length rho. The other puts |z| below epsilon, where
 * w grows linearly with z.
 */
package javax.robotics.engine.controllers;

import static org.junit.Assert.assertEquals;

import javax.robotics.engine.robots.DHRobot;
import javax.robotics.engine.robots.Robot;
import javax.robotics.vecmath.DMatrix;
import javax.robotics.vecmath.RVector;

import org.junit.Test;

/*
 * Kp = 100, Kd = 25, B = I, rho = 70, epsilon = 0.001, the arm at rest at
 * q = 0: tau - h(q) - Kp e - Kd e' is w
 */
public class RobustControlTest {

  private static double[] w(RVector qd, RVector qpd) throws Exception {
    Robot robot = new DHRobot(RobustControlTest.class.getClassLoader()
        .getResourceAsStream("example/conf/rr_book_chap6_load.xml"));
    RVector zero = new RVector(2);
    JointController c = new RobustControl(robot, new DMatrix(new double[] {
        100, 100 }), new DMatrix(new double[] { 25, 25 }), new DMatrix(
        new double[] { 1, 1 }), 70, 0.001);
    // A new DHRobot sits at q = 0 and qp = 0, so e = qd and e' = qpd, and the zero ref[2] leaves y
    // = Kd e' + Kp e + w.
    RVector tau = c.torqueCmd(new RVector[] { qd, qpd, zero });
    tau.sub(robot.torque(zero, zero, zero));
    double[] w = new double[2];
    for (int i = 0; i < 2; i++) {
      w[i] = tau.getElement(i) - 100 * qd.getElement(i) - 25 * qpd.getElement(i);
    }
    return w;
  }

  @Test
  public void saturatesAtRho() throws Exception {
    // z = e / 200 = (0.0015, 0.002), |z| = 0.0025 >= epsilon
    double[] w = w(new RVector(new double[] { 0.3, 0.4 }), new RVector(2));
    // w = 70 z / 0.0025 = 28000 z, so z = (0.0015, 0.002) gives w = (42, 56).
    assertEquals(42, w[0], 1e-9);
    assertEquals(56, w[1], 1e-9);
  }

  @Test
  public void linearBelowEpsilon() throws Exception {
    // z = e' 101 / 5000 = (1.01e-4, 0) < epsilon
    double[] w = w(new RVector(2), new RVector(new double[] { 0.005, 0 }));
    // Below epsilon, w = rho z / epsilon = 70 * 1.01e-4 / 0.001 = 7.07 on the first joint and 0 on
    // the second.
    assertEquals(70 * 1.01e-4 / 0.001, w[0], 1e-9);
    assertEquals(0, w[1], 1e-9);
  }

}
