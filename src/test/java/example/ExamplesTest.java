/*
 * Builds each example program with its no-argument constructor and disposes its window. It then
 * checks where the example's solver ended, with a tolerance of 1e-3. Joint-space examples are
 * checked by their first two joint angles. Operational-space examples are checked by the end
 * effector's x and y from forward kinematics at the final joints.
 */
package example;

import static org.junit.Assert.assertEquals;

import javax.robotics.engine.robots.Robot;
import javax.robotics.ode.Solver2;
import javax.robotics.vecmath.RMatrix4d;
import javax.robotics.vecmath.RVector;

import org.junit.Test;

/*
 * Each example program, run as main starts it, ends at its target at 2.5 s
 */
public class ExamplesTest {

  private static void assertJoints(double q1, double q2, Solver2 solver) {
    RVector q = solver.getLastValuePosition();
    assertEquals(q1, q.getElement(0), 1e-3);
    assertEquals(q2, q.getElement(1), 1e-3);
  }

  private static void assertEndEff(double x, double y, Robot robot,
      Solver2 solver) {
    // setQ changes the example's robot itself, so kine reports the pose at the solver's last
    // position, and the robot is left in that state.
    robot.setQ(solver.getLastValuePosition());
    RMatrix4d t = robot.kine();
    assertEquals(x, t.m03, 1e-3);
    assertEquals(y, t.m13, 1e-3);
  }

  @Test
  public void pdGravityReachesQd() throws Exception {
    TestJointControlPDGravity t = new TestJointControlPDGravity();
    t.frame.dispose();
    assertJoints(-Math.PI, -3 * Math.PI / 4, t.solver);
  }

  @Test
  public void computedTorqueReachesQf() throws Exception {
    TestJointControlCTM t = new TestJointControlCTM();
    t.frame.dispose();
    assertJoints(Math.PI / 2, Math.PI / 2, t.solver);
  }

  @Test
  public void robustReachesQf() throws Exception {
    TestJointControlRobust t = new TestJointControlRobust();
    t.frame.dispose();
    assertJoints(Math.PI / 2, Math.PI / 2, t.solver);
  }

  @Test
  public void gravityCompReachesPd() throws Exception {
    TestControlGravityComp t = new TestControlGravityComp();
    t.frame.dispose();
    assertEndEff(0.5, 0.5, t.robot, t.solver);
  }

  @Test
  public void rraReachesPf() throws Exception {
    TestControlRRA t = new TestControlRRA();
    t.frame.dispose();
    assertEndEff(0.1, -0.6, t.robot, t.solver);
  }

}
