/*
 * Simulates the two-joint arm following a joint-space trapezoidal trajectory from (0, π/4) to
 * (π/2, π/2) rad under a robust controller, and plots joint error, angle, rate and torque. The
 * controller gets per-joint gains, a fixed 2-by-2 inertia matrix and two further scalar
 * parameters. The model's start angles are set at the top of runControl. Each loop pass then
 * samples the trajectory, stores the controller torque in the shared tau and steps the solver,
 * whose xDot2 callback turns tau into joint accelerations.
 */
package example;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.robotics.engine.controllers.JointController;
import javax.robotics.engine.controllers.RobustControl;
import javax.robotics.engine.robots.DHRobot;
import javax.robotics.engine.robots.Robot;
import javax.robotics.engine.trajectory.Trajectory;
import javax.robotics.engine.trajectory.Trapezoidal;
import javax.robotics.ode.DerivableFunction2;
import javax.robotics.ode.RungeKutta4th2;
import javax.robotics.ode.Solver2;
import javax.robotics.plot.MultiPlot;
import javax.robotics.plot.MultiPlotFrame;
import javax.robotics.vecmath.DMatrix;
import javax.robotics.vecmath.Matrix;
import javax.robotics.vecmath.RVector;
import javax.robotics.vecmath.RVector3d;
import javax.swing.JFrame;

import org.apache.xmlbeans.XmlException;

public class TestJointControlRobust implements DerivableFunction2 {
  private final ClassLoader      cl          = this.getClass().getClassLoader();

  MultiPlotFrame                 frame;
  MultiPlot                      plotErrPos,
      plotPos, plotVel, plotTorque;
  int                            dof;
  int                            npoints;
  double                         dur         = 2.5;

  /**
   * qd, qpd and qppd are allocated once and refilled by trj.interpolate each pass; tau is written
   * by runControl and read by xDot2.
   */
  RVector                        q,
      qp, qd, qpd, qppd, tau, qs, qf, qpc, tf, err;

  Robot                          robot;
  Solver2                        solver;
  Trajectory                     trj;
  JointController                robust;

  
  public TestJointControlRobust() throws XmlException, IOException,
      URISyntaxException {


    double dt = 0.001;
    npoints = 2500;

    err = new RVector(2);
    qp = new RVector(2);
    qd = new RVector(2);
    qpd = new RVector(2);
    qppd = new RVector(2);
    tau = new RVector(2);

    // trajectory from start to finish position
    qs = new RVector(new double[] { 0.0, Math.PI / 4 });
    // A copy of the start angles, used by runControl to set the model's state before the loop;
    // from then on q is replaced by the solver's vector on every pass.
    q = new RVector(qs);
    // Joint 1 travels π/2 ≈ 1.571 rad and joint 2 travels π/4 ≈ 0.785 rad, which fits the 0 to 1.6
    // position plot range.
    qf = new RVector(new double[] { Math.PI / 2, Math.PI / 2 });

    // create trapezoidal trajectory
    qpc = new RVector(new double[] { Math.PI * 3 / 4, Math.PI / 3 });
    trj = new Trapezoidal(qs, qf, qpc, 1.0);

    // robot is already at starting position
    solver = new RungeKutta4th2(dt, new RVector(qs), new RVector(2), this);

    // load robot model from configuration file
    robot = new DHRobot(cl
        .getResourceAsStream("example/conf/rr_book_chap6_load.xml"));
    dof = robot.getDof();

    // set gravity vector
    robot.setGravity(new RVector3d(0.0, 9.81, 0.0));

    System.out.println("Gravity vector:\n" + robot.getGravity());

    // create Robust controller
    double[] inertia = new double[] { 186.01, 0.0, 0.0, 132.5 };

    // The inertia array forms a 2-by-2 matrix with 186.01 and 132.5 on the diagonal and zero off
    // it; the DMatrix arguments give per-joint gains 100 and 25, and 70.0 and 0.001 are passed as
    // given.
    robust = new RobustControl(robot, new DMatrix(new double[] { 100.0, 100.0 }),
        new DMatrix(new double[] { 25.0, 25.0 }), new Matrix(2, inertia), 70.0, 0.001);


    // panel to show results
    createPlotPanel();
    
    // Run the controller
    runControl();
  }

  /*
   * Create plot panel (2x2 plots)
   */
  private void createPlotPanel() {
    frame = new MultiPlotFrame("Robust control test", 2, 2);

    plotErrPos = new MultiPlot("Position error", "[s]", "[rad]", new String[] {
        "joint 1", "joint 2" });
    plotErrPos.setXRange(0, dur);

    plotPos = new MultiPlot("Position", "[s]", "[rad]", new String[] {
        "joint 1", "joint 2" });
    plotPos.setXRange(0, dur);
    plotPos.setYRange(0, 1.6);

    plotVel = new MultiPlot("Velocity", "[s]", "[rad/s]", new String[] {
        "joint 1", "joint 2" });
    plotVel.setXRange(0, dur);

    plotTorque = new MultiPlot("Torque", "[s]", "[Nm]", new String[] {
        "joint 1", "joint 2" });
    plotTorque.setXRange(0, dur);

    frame.add(plotErrPos);
    frame.add(plotPos);
    frame.add(plotVel);
    frame.add(plotTorque);

    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.create();
  }

  
  /*
   * Run Robust control
   */
  private void runControl() {
    double      time;

    // The model gets the start angles here, so it matches the solver's initial state before the
    // first torque command.
    robot.setQ(q);

    // One dt = 0.001 s step per pass, 2.5 s in all.
    for (int i = 0; i < npoints; i++) {
      time = solver.getTime();
      q = solver.getLastValuePosition();
      qp = solver.getLastValueVelocity();


      // get desired position, velocity and acceleration
      trj.interpolate(time, qd, qpd, qppd);

      // Desired position, velocity and acceleration go in that order. This runs before solver.step
      // so that xDot2 integrates this torque.
      tau = robust.torqueCmd(new RVector[] { qd, qpd, qppd });

      // log data
      err.sub(qd, q);
      // err holds qd minus q per joint.
      plotErrPos.addVector(time, err, true);
      plotPos.addVector(time, q, true);
      plotVel.addVector(time, qp, true);
      plotTorque.addVector(time, tau, true);

      // next step
      solver.step(q, qp);

    }

    plotErrPos.fillPlot();
    plotPos.fillPlot();
    plotVel.fillPlot();
    plotTorque.fillPlot();
  }

  @Override
  public RVector xDot2(RVector q, RVector qp) {
    // Joint accelerations from the current shared tau, with zero vectors as the extra arguments.
    return robot.acceleration(q, qp, tau,
         new RVector3d(0.0, 0.0, 0.0), new RVector3d());
  }

  public static void main(String[] args) throws XmlException, IOException,
      URISyntaxException {
    // Creating the object runs the simulation and shows the plots.
    new TestJointControlRobust();
  }

}
