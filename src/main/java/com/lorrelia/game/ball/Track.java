/*
 * Builds a ball path from node points as a chain of quadratic curves and records where each curve
 * starts along the total length. getPoint maps a distance in 1/64 units to a point and tangent on
 * the right curve. The constructor also sets slowPos from the length and level number.
 */
package com.lorrelia.game.ball;

import android.graphics.Point;

/**
 * 球的轨道 由经过各节点的二次曲线连成
 */
public final class Track {
	private QuadraticCurve[] pieces;
	private double[] starts; // 每段曲线起点的长度
	private double length;

	public int startPos; // 结束奖励开始的位置 1/64
	public int slowPos; // 开场冲刺减速的位置 1/64

	public Track(Point[] nodes, int levelNo) {
		int n = nodes.length;
		// n nodes give n - 2 curves; two nodes still get one curve, a straight one.
		pieces = new QuadraticCurve[Math.max(1, n - 2)];
		starts = new double[pieces.length];
		if (n == 2) { // 直线
			pieces[0] = new QuadraticCurve(nodes[0].x, nodes[0].y, (nodes[0].x + nodes[1].x) / 2,
					(nodes[0].y + nodes[1].y) / 2, nodes[1].x, nodes[1].y);
		} else { // 以中间节点为控制点 经过相邻节点的中点
			int x = nodes[0].x, y = nodes[0].y;
			// Each curve runs from where the previous ended to the midpoint of the next node pair,
			// with node i as control point; the first starts at node 0 and the last ends at the
			// final node. Nodes A, B, C, D give A to mid(B, C) with control B, then mid(B, C) to D
			// with control C.
			for (int i = 1; i < n - 1; i++) {
				int x2 = i == n - 2 ? nodes[n - 1].x : (nodes[i].x + nodes[i + 1].x) / 2;
				int y2 = i == n - 2 ? nodes[n - 1].y : (nodes[i].y + nodes[i + 1].y) / 2;
				pieces[i - 1] = new QuadraticCurve(x, y, nodes[i].x, nodes[i].y, x2, y2);
				x = x2;
				y = y2;
			}
		}
		for (int i = 0; i < pieces.length; i++) {
			starts[i] = length;
			length += pieces[i].getLength();
		}
		// A fraction (8 + min(level, 60) / 6) / 40 of the length, scaled to 1/64 units with
		// integer division on the level: level 0 gives 8/40, level 60 gives 18/40.
		slowPos = (int) (length * 64 * (8 + Math.min(levelNo, 60) / 6) / 40);
	}

	public double length() {
		return length;
	}

	// pos in 1/64 units; out = x, y, tangent angle
	public void getPoint(int pos, double[] out) {
		// Clamps the distance to [0, length], then searches back for the last curve starting at or
		// before it; the min guards against rounding past that curve's end.
		double d = Math.max(0, Math.min(length, pos / 64d));
		int i = pieces.length - 1;
		while (i > 0 && starts[i] > d) {
			i--;
		}
		pieces[i].pointAt(Math.min(d - starts[i], pieces[i].getLength()), out);
	}
}
