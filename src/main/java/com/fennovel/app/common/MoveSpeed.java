/*
 * Splits the straight line between two points into evenly spaced points, one per second of travel
 * at the given speed, capped at 300 points, and wraps the platform's distance call. Each point is
 * the previous one plus a shared step vector, and main prints every tenth point for sample input.
 */
package com.fennovel.app.common;

import android.location.Location;

public class MoveSpeed {
	
	public static class FYPoint {
		public double x;
		public double y;
		public FYPoint(){
			
		}
		public FYPoint(double x,double y){
			this.x = x;
			this.y = y;
		}
		/**
		 * sub, add and scale change this point in place and return it for chaining, so a caller
		 * that still needs the original must copy it first.
		 */
		public FYPoint sub(FYPoint p){
			this.x -= p.x;
			this.y -= p.y;
			return this;
		}
		public FYPoint add(FYPoint p){
			this.x += p.x;
			this.y += p.y;
			return this;
		}
		public FYPoint scale(double n){
			this.x *= n;
			this.y *= n;
			return this;
		}
		
		@Override
		public String toString(){
			return this.x+","+this.y;
		}
	}
	
	public static void main(String[] args) {
		FYPoint start = new FYPoint(114.00275421142578,22.54725456237793);
		FYPoint end = new FYPoint(114.0052719116211,22.531265258789062);
		float omileperh = 10.f;
		float distance = 1800.f;//米
		FYPoint[] ps = calcContinuityPoint(start, end, omileperh, distance);
		int index=0;
		for (FYPoint p : ps) {
			if(index%10==0)
				System.out.println(p);
			index++;
		}
	}
	
	
	/**
	 * @param milespersecond v=s/t
	 * @param distance 米
	 */
	public static FYPoint[] calcContinuityPoint(FYPoint start,FYPoint end,float milespersecond,float distance){
		// Example from main: 1800 / 10 gives 180 steps, so the step is (end - start) / 180 and the
		// last point lands one step short of end.
		float totalSecond = distance/milespersecond;//秒
		//点移动的间隔，默认1秒
		if(totalSecond>300){
			totalSecond = 300;
		}
		//节点数量
		int num = (int)totalSecond;
		// Rounds a fractional count up, so 12.5 seconds gives 13 points.
		if(totalSecond-num > 0){
			num++;
		}
		//计算移动分量
		FYPoint move = end.sub(start);
		//系数，就是每次移动直接递增，间距1秒
        double c = 1.0f / num;
        // move is the end object itself, so after this the caller's end holds the per-step offset
        // rather than the target.
        move.scale(c);
		//保存生成的点
		FYPoint[] points = new FYPoint[num];
		// Zero distance gives num 0 and an empty array, and the step computed from 1 / 0 is never
		// applied.
		if (num != 0) {
            //第1个节点为起点
			points[0] = start;
			//生成中间的移动点
			for (int i = 1; i < num; i++) {
				FYPoint prepoint = points[i-1];
				points[i] = new FYPoint(prepoint.x, prepoint.y);
				points[i].add(move);
			}
		}
		return points;
	}

	/**
	 * Returns the distance in meters between two latitude and longitude pairs, which the platform
	 * call writes into the first slot.
	 */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		float[] results = new float[1];
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		return results[0];
	}

}
