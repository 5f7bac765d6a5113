/*
 * Simulates the two-joint arm, loaded from rr_book_chap6.xml, as PD control with gravity
 * compensation regulates it to the fixed joint target (-π, -3π/4). The arm starts 0.1 rad below
 * that target on each joint. It plots the angles against the target, the rates, the accelerations
 * and the torques. Each loop pass asks the controller for torque from the target alone, stores it
 * in the shared tau and steps the solver. xDot2 computes accelerations from tau and also saves
 * them in qpp so the loop can plot them.
 */
package example;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.robotics.engine.controllers.JointController;
import javax.robotics.engine.controllers.PDGravityCompensation;
import javax.robotics.engine.robots.DHRobot;
import javax.robotics.engine.robots.Robot;
import javax.robotics.ode.DerivableFunction2;
import javax.robotics.ode.RungeKutta4th2;
import javax.robotics.ode.Solver2;
import javax.robotics.plot.MultiPlot;
import javax.robotics.plot.MultiPlotFrame;
import javax.robotics.vecmath.DMatrix;
import javax.robotics.vecmath.RVector;
import javax.robotics.vecmath.RVector3d;
import javax.swing.JFrame;

import org.apache.xmlbeans.XmlException;

public class TestJointControlPDGravity implements DerivableFunction2 {
  private final ClassLoader      cl          = this.getClass().getClassLoader();

  MultiPlotFrame                 frame;
  MultiPlot                      plotPos,
      plotVel, plotAcc, plotTorque;
  int                            dof;
  int                            npoints;
  double                         dur         = 2.5;

  /**
   * qpp is written only by xDot2, so it holds the last acceleration computed during the latest
   * solver step; q0 is the start state handed to the solver.
   */
  RVector                        q,
      qp, qpp, qd, tau, q0;

  Robot                          robot;
  Solver2                        solver;
  JointController                pdg;

  public TestJointControlPDGravity() throws XmlException, IOException,
      URISyntaxException {


    double dt = 0.001;
    npoints = 2500;

    q = new RVector(2);
    qp = new RVector(2);
    qpp = new RVector(2);
    tau = new RVector(2);

    // desired configuration: solution 1
    qd = new RVector(new double[] { -Math.PI, -3 * Math.PI / 4 });
    // q0 = qd minus 0.1 on each joint, about (-3.2416, -2.4562) rad, so the initial error is 0.1
    // rad per joint.
    q0 = new RVector(new double[] { -Math.PI - 0.1, -3 * Math.PI / 4 - 0.1 });

    // robot is already at starting position
    solver = new RungeKutta4th2(dt, q0, new RVector(2), this);

    // load robot model from configuration file
    robot = new DHRobot(cl
    .getResourceAsStream("example/conf/rr_book_chap6.xml"));
    dof = robot.getDof();
    robot.setQ(q0);

    // set gravity vector
    robot.setGravity(new RVector3d(0.0, 9.81, 0.0));

    System.out.println("Gravity vector:\n" + robot.getGravity());

    // create Proportional Derivative with Gravity compensation controller
    pdg = new PDGravityCompensation(robot,
        new DMatrix(new double[] { 3750.0, 3750.0 }),
        new DMatrix(new double[] { 750.0, 750.0 }));


    // panel to show results
    createPlotPanel();
    
    // Run the controller
    runControl();
  }

  /*
   * Create plot panel (2x2 plots)
   */
  private void createPlotPanel() {
    frame = new MultiPlotFrame("Proportional Derivative with Gravity compensation", 2, 2);

    plotPos = new MultiPlot("Position", "[s]", "[rad]", new String[] {
        "joint 1", "joint 2", "desired 1", "desired 2"});
    plotPos.setXRange(0, dur);
    plotPos.setYRange(-3, 1);

    plotVel = new MultiPlot("Velocity", "[s]", "[rad/s]", new String[] {
        "joint 1", "joint 2" });
    plotVel.setXRange(0, dur);

    plotAcc = new MultiPlot("Acceleration", "[s]", "[rad/s^2]", new String[] {
        "joint 1", "joint 2" });
    plotAcc.setXRange(0, dur);

    plotTorque = new MultiPlot("Torque", "[s]", "[Nm]", new String[] {
        "joint 1", "joint 2" });
    plotTorque.setXRange(0, dur);

    frame.add(plotPos);
    frame.add(plotVel);
    frame.add(plotAcc);
    frame.add(plotTorque);

    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.create();
  }

  
  /*
   * Run PD with gravity compensation
   */
  private void runControl() {
    double      time;


    // One dt = 0.001 s step per pass, 2.5 s in all.
    for (int i = 0; i < npoints; i++) {
      time = solver.getTime();
      q = solver.getLastValuePosition();
      qp = solver.getLastValueVelocity();


      // Only the fixed target qd is passed, to the controller built with per-joint gains 3750 and
      // 750. This runs before solver.step so that xDot2 integrates this torque.
      tau = pdg.torqueCmd(new RVector[] { qd });

      // log data
      plotPos.addVector(0, time, q, true);
      // Starting at series 2 places the targets in the third and fourth series, labelled desired 1
      // and desired 2; the measured angles fill series 0 and 1.
      plotPos.addVector(2, time, qd, true);
      plotVel.addVector(time, qp, true);
      plotTorque.addVector(time, tau, true);

      // next step
      solver.step(q, qp);
      // Logged after the step because qpp only changes inside xDot2 during solver.step; the point
      // at time t is the last acceleration computed while advancing from t.
      plotAcc.addVector(time, qpp, true);

    }

    plotPos.fillPlot();
    plotVel.fillPlot();
    plotAcc.fillPlot();
    plotTorque.fillPlot();
  }

  @Override
  public RVector xDot2(RVector q, RVector qp) {
    // Uses the three-argument acceleration call and keeps the result in qpp for plotting as well
    // as returning it to the solver.
    qpp = robot.acceleration(q, qp, tau);
    return qpp;
  }

  
  public static void main(String[] args) throws XmlException, IOException,
      URISyntaxException {
    // The constructor runs the simulation and opens the plots.
    new TestJointControlPDGravity();
  }

}
