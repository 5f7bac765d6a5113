/*
 * Simulates the two-joint arm as its end effector tracks a straight path from (0.7, 0.2) to (0.1,
 * -0.6) under a resolved rate acceleration controller, then plots the end-effector error and
 * position, the joint angles and the torques. A trapezoidal profile on a scalar from 0 to 1 is
 * mapped onto the segment from pi to pf. This gives the desired position, velocity and
 * acceleration for every step. Each loop pass reads the solver state, computes forward kinematics,
 * stores the controller torque in the shared tau and steps the solver, whose xDot2 callback turns
 * tau into joint accelerations.
 */
package example;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.robotics.engine.controllers.EndEffController;
import javax.robotics.engine.controllers.ResolvedRateAcceleration;
import javax.robotics.engine.robots.DHRobot;
import javax.robotics.engine.robots.Robot;
import javax.robotics.engine.trajectory.Trajectory;
import javax.robotics.engine.trajectory.Trapezoidal;
import javax.robotics.ode.DerivableFunction2;
import javax.robotics.ode.RungeKutta4th2;
import javax.robotics.ode.Solver2;
import javax.robotics.plot.MultiPlot;
import javax.robotics.plot.MultiPlotFrame;
import javax.robotics.vecmath.RMatrix4d;
import javax.robotics.vecmath.RVector;
import javax.robotics.vecmath.RVector3d;
import javax.swing.JFrame;

import org.apache.xmlbeans.XmlException;

public class TestControlRRA implements DerivableFunction2 {
  private final ClassLoader      cl          = this.getClass().getClassLoader();

  MultiPlotFrame                 frame;
  MultiPlot                      plotErrPos;
  MultiPlot                      plotPos;
  MultiPlot                      plotEndEffPos;
  MultiPlot                      plotTorque;
  int                            dof;
  int                            npoints;
  /**
   * Plot time span, equal to npoints × dt = 2500 × 0.001 = 2.5 s.
   */
  double                         dur         = 2.5;

  RVector                        q,
      qp, tau, tf;
  /**
   * pd, ppd and pppd are the desired point, velocity and acceleration, rebuilt each pass from the
   * path scalar; delta holds pf minus pi and is set once in the constructor.
   */
  RVector3d                      pd,
      ppd, pppd, pi, pf, delta, err;
  double                         s,
      sp, spp;

  Robot                          robot;
  Solver2                        solver;
  Trajectory                     trj;
  EndEffController               rra;

  public TestControlRRA() throws XmlException, IOException, URISyntaxException {

    double dt = 0.001;
    npoints = 2500;

    pd = new RVector3d();
    ppd = new RVector3d();
    pppd = new RVector3d();
    err = new RVector3d();
    delta = new RVector3d();
    qp = new RVector(2);
    tau = new RVector(2);

    // initial end effector position
    pi = new RVector3d(0.7, 0.2, 0.0);

    // final end effector position
    pf = new RVector3d(0.1, -0.6, 0.0);

    // maximum end effector speed (m/s)
    double vmax = 1.5;

    // find distance between initial and final
    delta.sub(pf, pi);

    // trapezoidal trajectory in [0..1]
    trj = new Trapezoidal(0.0, 1.0, vmax / delta.length(), 1.0);

    // Set robot to initial configuration: solution 2
    q = new RVector(new double[] { 1.47653116289547, -2.39646300778072 });

    // load robot model from configuration file
    robot = new DHRobot(cl
        .getResourceAsStream("example/conf/rr_book_chap6_load.xml"));
    dof = robot.getDof();
    robot.setQ(q);

    // robot solver
    solver = new RungeKutta4th2(dt, new RVector(q), new RVector(2), this);

    // set gravity vector
    robot.setGravity(new RVector3d(0.0, 9.81, 0.0));

    System.out.println("Gravity vector:\n" + robot.getGravity());

    // create Resolved Rate Acceleration controller
    rra = new ResolvedRateAcceleration(robot, 16, 100);

    // panel to show results
    createPlotPanel();

    // Run the controller
    runControl();

  }

  /*
   * Create plot panel (2x2 plots)
   */
  private void createPlotPanel() {
    frame = new MultiPlotFrame("RRA control test", 2, 2);

    plotErrPos = new MultiPlot("End eff position error", "[s]", "[m]",
        new String[] { "x", "y" });
    plotErrPos.setXRange(0, dur);

    plotPos = new MultiPlot("Joints position", "[s]", "[rad]", new String[] {
        "joint 1", "joint 2" });
    plotPos.setXRange(0, dur);
    plotPos.setYRange(0, 1.6);

    plotEndEffPos = new MultiPlot("End Eff position", "[s]", "[m]",
        new String[] { "x", "y" });
    plotEndEffPos.setXRange(0, dur);

    plotTorque = new MultiPlot("Joints torque", "[s]", "[Nm]", new String[] {
        "joint 1", "joint 2" });
    plotTorque.setXRange(0, dur);

    frame.add(plotErrPos);
    frame.add(plotEndEffPos);
    frame.add(plotPos);
    frame.add(plotTorque);

    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.create();
  }

  
  /*
   * Run Resolved Rate Acceleration control
   */
  private void runControl() {
    double      time;
    RMatrix4d   T           = new RMatrix4d();
    RVector3d   p           = new RVector3d();

    // One solver step of dt = 0.001 s per pass, 2.5 s in all.
    for (int i = 0; i < npoints; i++) {
      time = solver.getTime();
      q = solver.getLastValuePosition();
      qp = solver.getLastValueVelocity();


      // end effector position
      T = robot.kine();
      // x and y come from the translation column of the transform; p.z keeps its initial zero.
      p.x = T.m03;
      p.y = T.m13;

      // get desired position, velocity and acceleration
      double[] path = trj.interpolate(time);

      // pd = pi + path[0]·delta, so path[0] = 0 gives (0.7, 0.2) and path[0] = 1 gives (0.1,
      // -0.6). delta = (-0.6, -0.8, 0) has length 1.0, so the rate limit vmax/|delta| handed to
      // the trajectory is 1.5.
      pd.scaleAdd(path[0], delta, pi);
      // Because pd is linear in the scalar, the desired velocity and acceleration are its
      // derivatives times delta; for example, path[1] = 1.5 gives ppd = (-0.9, -1.2, 0).
      ppd.scale(path[1], delta);
      pppd.scale(path[2], delta);

      // Arguments go acceleration, velocity, position into the controller built with 16 and 100.
      // It runs before solver.step so that xDot2 integrates with this torque.
      tau = rra.torqueCmd(pppd, ppd, pd);

      // log data
      err.sub(pd, p);
      // err is desired minus measured, logged per axis as series 0 (x) and 1 (y).
      plotErrPos.addPoint(0, time, err.x, true);
      plotErrPos.addPoint(1, time, err.y, true);
      plotEndEffPos.addPoint(0, time, p.x, true);
      plotEndEffPos.addPoint(1, time, p.y, true);
      plotPos.addVector(time, q, true);
      plotTorque.addVector(time, tau, true);

      // next step
      solver.step(q, qp);

    }

    
    plotErrPos.fillPlot();
    plotPos.fillPlot();
    plotEndEffPos.fillPlot();
    plotTorque.fillPlot();

  }

  @Override
  public RVector xDot2(RVector q, RVector qp) {
    // Joint accelerations from the current shared tau, with zero vectors as the extra arguments,
    // for the solver to integrate.
    return robot.acceleration(q, qp, tau,
         new RVector3d(0.0, 0.0, 0.0), new RVector3d());
  }

  public static void main(String[] args) throws XmlException, IOException,
      URISyntaxException {
    // The constructor runs the whole simulation, so main only creates the object.
    new TestControlRRA();
  }

}
