package javax.robotics.engine.robots;

import java.io.IOException;
import java.io.InputStream;

import javax.robotics.vecmath.Matrix;
import javax.robotics.vecmath.RMatrix4d;
import javax.robotics.vecmath.RVector;
import javax.robotics.vecmath.RVector3d;
import javax.vecmath.GVector;
import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * Robot with revolute joints and standard Denavit-Hartenberg parameters,
 * read from XML: one <link> element per joint, in order
 */
public class DHRobot extends Robot {
  private final Link[]           links;

  /*
   * Forward pass: R_i (frame i in frame i-1), velocities and accelerations
   * in frame i
   */
  private final Matrix3d[]       rot;
  private final Vector3d[]       w,
      wd, vd;
  private final Matrix3d         tip         = new Matrix3d();

  public DHRobot(InputStream in) throws XmlException, IOException {
    Document doc = (Document) XmlObject.Factory.parse(in).getDomNode();
    NodeList list = doc.getElementsByTagName("link");
    int n = list.getLength();

    links = new Link[n];
    rot = new Matrix3d[n];
    w = new Vector3d[n];
    wd = new Vector3d[n];
    vd = new Vector3d[n];
    for (int i = 0; i < n; i++) {
      links[i] = new Link((Element) list.item(i));
      rot[i] = new Matrix3d();
      w[i] = new Vector3d();
      wd[i] = new Vector3d();
      vd[i] = new Vector3d();
    }
    q = new RVector(n);
    qp = new RVector(n);
  }

  public RMatrix4d kine() {
    RMatrix4d t = new RMatrix4d();
    for (int i = 0; i < links.length; i++) {
      t.mul(links[i].transform(q.getElement(i)));
    }
    return t;
  }

  /* column j: the end effector's acceleration for qpp = e_j, qp = 0 */
  public Matrix jacobian() {
    int n = links.length;
    Matrix j = new Matrix(3, new double[3 * n]);
    for (int i = 0; i < n; i++) {
      RVector e = new RVector(n);
      e.setElement(i, 1);
      j.setColumn(i, new GVector(tipAcceleration(new RVector(n), e)));
    }
    return j;
  }

  public RVector3d jacobianDotQp() {
    return tipAcceleration(qp, new RVector(links.length));
  }

  /* end effector's acceleration in the base frame at the current q, no gravity */
  private RVector3d tipAcceleration(RVector qp, RVector qpp) {
    RVector3d a = new RVector3d();
    forward(q, qp, qpp, a);
    tip.transform(vd[links.length - 1], a);
    return a;
  }

  /* Recursive Newton-Euler */
  protected RVector torque(RVector q, RVector qp, RVector qpp, Vector3d g,
      Vector3d fext, Vector3d next) {
    forward(q, qp, qpp, g);

    // force and moment on the next link, starting in the end effector frame
    Matrix3d r = new Matrix3d();
    r.transpose(tip);
    Vector3d f = new Vector3d(), nm = new Vector3d();
    r.transform(fext, f);
    r.transform(next, nm);
    r.setIdentity();

    RVector tau = new RVector(links.length);
    for (int i = links.length - 1; i >= 0; i--) {
      Link l = links[i];
      r.transform(f);
      r.transform(nm);

      // F = m ac, N = I wd + w x (I w)
      Vector3d F = cross(wd[i], l.c);
      F.add(cross(w[i], cross(w[i], l.c)));
      F.add(vd[i]);
      F.scale(l.m);
      Vector3d Iw = new Vector3d(), N = new Vector3d();
      l.inertia.transform(w[i], Iw);
      l.inertia.transform(wd[i], N);
      N.add(cross(w[i], Iw));

      // n_i = n_i+1 + p x f_i+1 + (p + c) x F + N, f_i = f_i+1 + F
      Vector3d pc = new Vector3d(l.p);
      pc.add(l.c);
      nm.add(cross(l.p, f));
      nm.add(cross(pc, F));
      nm.add(N);
      f.add(F);

      // moment about the joint axis z_i-1, in frame i the last row of R_i
      r = rot[i];
      tau.setElement(i, nm.x * r.m20 + nm.y * r.m21 + nm.z * r.m22
          + l.jm * qpp.getElement(i));
    }
    return tau;
  }

  /* Velocities and accelerations from the base, whose acceleration is g */
  private void forward(RVector q, RVector qp, RVector qpp, Vector3d g) {
    Vector3d w0 = new Vector3d(), wd0 = new Vector3d(), vd0 = new Vector3d(g);
    Vector3d t = new Vector3d();
    Matrix3d rt = new Matrix3d();
    tip.setIdentity();

    for (int i = 0; i < links.length; i++) {
      Link l = links[i];
      double qpi = qp.getElement(i);
      l.transform(q.getElement(i)).getRotationScale(rot[i]);
      tip.mul(rot[i]);
      rt.transpose(rot[i]);

      // wd_i = R^T (wd_i-1 + z qpp_i + w_i-1 x z qp_i)
      t.set(w0.y * qpi, -w0.x * qpi, qpp.getElement(i));
      t.add(wd0);
      rt.transform(t, wd[i]);

      // w_i = R^T (w_i-1 + z qp_i)
      t.set(w0.x, w0.y, w0.z + qpi);
      rt.transform(t, w[i]);

      // vd_i = wd_i x p + w_i x (w_i x p) + R^T vd_i-1
      rt.transform(vd0, vd[i]);
      vd[i].add(cross(wd[i], l.p));
      vd[i].add(cross(w[i], cross(w[i], l.p)));

      w0 = w[i];
      wd0 = wd[i];
      vd0 = vd[i];
    }
  }

  private static Vector3d cross(Vector3d a, Vector3d b) {
    Vector3d c = new Vector3d();
    c.cross(a, b);
    return c;
  }

  /*
   * One link: DH parameters, mass, centre of mass c and inertia about it
   * (frame i), reflected rotor inertia jm = Im Gr^2
   */
  private static class Link {
    final double                 theta, d, a, alpha, m, jm;
    final Vector3d               p, c;
    final Matrix3d               inertia;

    Link(Element e) {
      theta = value(e, "theta");
      d = value(e, "d");
      a = value(e, "a");
      alpha = value(e, "alpha");
      m = value(e, "m");
      jm = value(e, "Im") * value(e, "Gr") * value(e, "Gr");
      // origin of frame i from frame i-1, in frame i
      p = new Vector3d(a, d * Math.sin(alpha), d * Math.cos(alpha));
      c = new Vector3d(value(e, "cx"), value(e, "cy"), value(e, "cz"));
      double ixy = value(e, "Ixy"), ixz = value(e, "Ixz"), iyz = value(e, "Iyz");
      inertia = new Matrix3d(value(e, "Ixx"), ixy, ixz, ixy, value(e, "Iyy"),
          iyz, ixz, iyz, value(e, "Izz"));
    }

    /* A = Rot_z(theta + q) Trans_z(d) Trans_x(a) Rot_x(alpha) */
    Matrix4d transform(double q) {
      double ct = Math.cos(theta + q), st = Math.sin(theta + q);
      double ca = Math.cos(alpha), sa = Math.sin(alpha);
      return new Matrix4d(ct, -st * ca, st * sa, a * ct,
                          st, ct * ca, -ct * sa, a * st,
                          0, sa, ca, d,
                          0, 0, 0, 1);
    }

    /* an attribute left out is 0 */
    private static double value(Element e, String name) {
      String v = e.getAttribute(name);
      return v.isEmpty() ? 0 : Double.parseDouble(v);
    }
  }

}
