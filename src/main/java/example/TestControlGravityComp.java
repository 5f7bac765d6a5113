/*
 * Simulates a two-joint arm, loaded from a DH model file, as a gravity compensation controller
 * drives its end effector toward the fixed point (0.5, 0.5); it then plots the position error,
 * end-effector position, joint angles and torques. The constructor loads the model and seeds a
 * fourth-order Runge-Kutta solver with the start angles and zero velocity. It then builds the
 * controller and the plot window, and runs the whole simulation before returning. Each loop pass
 * reads the solver state, computes forward kinematics, stores the controller torque in the shared
 * tau, then steps the solver, which calls xDot2 to turn tau into joint accelerations.
 */
package example;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.robotics.engine.controllers.EndEffController;
import javax.robotics.engine.controllers.GravityCompensation;
import javax.robotics.engine.robots.DHRobot;
import javax.robotics.engine.robots.Robot;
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

public class TestControlGravityComp implements DerivableFunction2 {
  private final ClassLoader      cl          = this.getClass().getClassLoader();

  MultiPlotFrame                 frame;
  MultiPlot                      plotErrPos;
  MultiPlot                      plotPos;
  MultiPlot                      plotEndEffPos;
  MultiPlot                      plotTorque;
  int                            dof;
  int                            npoints;
  /**
   * Plot time span in seconds: npoints × dt = 2500 × 0.001 = 2.5, so the x axes end where the
   * simulation does.
   */
  double                         dur         = 2.5;

  /**
   * tau is shared state: runControl writes the newest controller torque here and xDot2 reads it
   * while the solver integrates, so the torque stays fixed within each step.
   */
  RVector                        q,
      qp, tau, tf;
  RVector3d                      pd,
      err;

  Robot                          robot;
  Solver2                        solver;
  EndEffController               gc;

  public TestControlGravityComp() throws XmlException, IOException,
      URISyntaxException {

    double dt = 0.001;
    npoints = 2500;

    err = new RVector3d();
    qp = new RVector(2);
    tau = new RVector(2);

    // final end effector position
    pd = new RVector3d(0.5, 0.5, 0.0);

    // Set robot to initial configuration: solution 1
    q = new RVector(new double[] { 2.0694379379808, -2.5680795491667 });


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
    // create Gravity Compensation controller
    gc = new GravityCompensation(robot, 16250.0 / 5.0, 16250.0);

    // panel to show results
    createPlotPanel();

    // Run the controller
    runControl();

  }

  /*
   * Create plot panel (2x2 plots)
   */
  private void createPlotPanel() {
    frame = new MultiPlotFrame("Gravity Compensation control test", 2, 2);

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
   * Run Gravity Compensation control
   */
  private void runControl() {
    double      time;
    RMatrix4d   T           = new RMatrix4d();
    RVector3d   p           = new RVector3d();

    // Each pass advances the solver by one dt, so 2500 passes cover 2.5 s of simulated time.
    for (int i = 0; i < npoints; i++) {
      time = solver.getTime();
      q = solver.getLastValuePosition();
      qp = solver.getLastValueVelocity();


      // end effector position
      T = robot.kine();
      // x and y come from the top two entries of the transform's last column, its translation
      // part; p.z is never set and stays zero, like pd's z.
      p.x = T.m03;
      p.y = T.m13;

      // Only the target point is passed, with null for the other two arguments, so the controller
      // regulates to a fixed set-point using the gains 16250/5 = 3250 and 16250 given at
      // construction. This must run before solver.step so that xDot2 integrates with this pass's
      // torque.
      tau = gc.torqueCmd(null, null, pd);

      // log data
      err.sub(pd, p);
      plotErrPos.addPoint(0, time, err.x, true);
      plotErrPos.addPoint(1, time, err.y, true);
      plotEndEffPos.addPoint(0, time, p.x, true);
      plotEndEffPos.addPoint(1, time, p.y, true);
      plotPos.addVector(time, q, true);
      plotTorque.addVector(time, tau, true);

      // next step
      solver.step(q, qp);

    }
    
    plotPos.clear(2);

    plotErrPos.fillPlot();
    plotPos.fillPlot();
    plotEndEffPos.fillPlot();
    plotTorque.fillPlot();

  }

  @Override
  public RVector xDot2(RVector q, RVector qp) {
    // Returns joint accelerations for the given angles and rates under the shared tau, with zero
    // vectors as the two extra arguments; the solver integrates them into the next q and qp.
    return robot.acceleration(q, qp, tau,
         new RVector3d(0.0, 0.0, 0.0), new RVector3d());
  }

  public static void main(String[] args) throws XmlException, IOException,
      URISyntaxException {
    // The constructor both runs the simulation and opens the plots, so creating the object is all
    // main has to do.
    new TestControlGravityComp();
  }

}
