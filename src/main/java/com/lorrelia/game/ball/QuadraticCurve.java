/*
 * Represents one quadratic Bézier track segment and turns a distance along it into a point and a
 * tangent angle. The constructor tests the three points for collinearity. For a line it stores the
 * length and angle. Otherwise it precomputes the coefficients of the squared speed, so arcLengthAt
 * can give the exact arc length in closed form. pointAt then inverts that length with Newton's
 * method on a curve, or interpolates linearly on a line.
 */
package com.lorrelia.game.ball;

public final class QuadraticCurve { // 贝塞尔曲线 如果3点在一条斜率上 简化为直线

        public QuadraticCurve(int x0, int y0, int ctrlX, int ctrlY, int x1, int y1) {
                startX = x0;
                startY = y0;
                controlX = ctrlX;
                controlY = ctrlY;
                endX = x1;
                endY = y1;
                // The cross product of the two legs from the control point is zero when the points
                // are collinear. For example (0,0), (5,0), (10,0) gives 0 == 0, so the segment is
                // a straight line of length 10 at angle 0.
                if ((startX - controlX) * (endY - controlY) == (endX - controlX) * (startY - controlY)) { // 斜率相同
                        straight = true;
                        int dx = endX - startX, dy = endY - startY;
                        length = Math.sqrt(dx * dx + dy * dy);
                        straightAngle = (float) Math.atan2(dy, dx);
                } else { // 贝塞尔曲线长度参数由路径参数和3点确定 t 0~1
                        straight = false;
                        // With a = P0 - 2P1 + P2 and b = 2(P1 - P0), the derivative is 2a·t + b
                        // and its squared length is qa·t² + qb·t + qc.
                        ax = startX - controlX * 2 + endX;
                        ay = startY - controlY * 2 + endY;
                        bx = controlX * 2 - startX * 2;
                        by = controlY * 2 - startY * 2;
                        qa = 4 * (ax * ax + ay * ay);
                        qb = 4 * (ax * bx + ay * by);
                        qc = bx * bx + by * by;
                        length = arcLengthAt(1);
                }
        }

        private int startX, startY; // 起始点
        private int controlX, controlY; // 控制点
        private int endX, endY; // 结束点
        private boolean straight; // 直线
        private float straightAngle; // 直线的切线角度
        private double length = 0; // 曲线长度=直线长度

        private int ax, ay, bx, by;
        private float qa, qb, qc; // 弧长公式中二次式的系数

        /**
         * Closed-form integral from 0 to t of sqrt(qa·t² + qb·t + qc), which is the curve's speed,
         * so arcLengthAt(1) is the full length.
         */
        private double arcLengthAt(double t) { // 对给定的t求解曲线长度
                double v = Math.sqrt(qc + (qb + qa * t) * t);
                double u = qa * 2.0f * t * v + qb * (v - Math.sqrt(qc));
                double s = Math.log(qb + Math.sqrt(qa) * 2 * Math.sqrt(qc));
                double e = Math.log(qb + 2 * qa * t + v * (Math.sqrt(qa) * 2));
                double x = u * (Math.sqrt(qa) * 2);
                double z = (qb * qb - 4 * qa * qc);
                return (x + (s - e) * z) / (8 * Math.pow(qa, 1.5));
        }

        public double getLength() {
                return length;
        }

        /**
         * params must have at least three slots, which receive x, y and the tangent angle in
         * radians.
         */
        public void pointAt(double d, double[] params) { // 由曲线长度求出点的坐标和切线角度
                if (!straight) { // bezier
                        double t2 = d / length, t = 0;
                        while (true) { // 牛顿-拉夫森迭代方法（Newton–Raphson method）试图求解f (t) = 0的方法
                                // Newton step on arcLength(t) - d, whose derivative is the speed.
                                // The first guess d / length assumes uniform speed, and the loop
                                // stops once t moves by less than 1e-6.
                                t = t2 - (arcLengthAt(t2) - d) / Math.sqrt(qa * t2 * t2 + qb * t2 + qc);
                                if (Math.abs(t2 - t) < 0.000001) break;
                                t2 = t;
                        }
                        params[0] = (1 - t) * (1 - t) * startX + (1 - t) * 2 * t * controlX + t * t * endX; // dims.x
                        params[1] = (1 - t) * (1 - t) * startY + (1 - t) * 2 * t * controlY + t * t * endY; // dims.y
                        // Points on the two legs at t; the line between them is tangent to the
                        // curve there, so its direction gives the angle.
                        double px = startX + t * (controlX - startX);
                        double py = startY + t * (controlY - startY);
                        double qx = controlX + t * (endX - controlX);
                        double qy = controlY + t * (endY - controlY);
                        params[2] = Math.atan2(qy - py, qx - px); // rotation
                } else { // direct
                        // Linear interpolation by the fraction d / length, so d = 0 gives the
                        // start point and d = length gives the end point.
                        params[0] = startX + (endX - startX) * d / length;
                        params[1] = startY + (endY - startY) * d / length;
                        params[2] = straightAngle; // same angle all time
                }
        }

}
