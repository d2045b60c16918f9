/*
 * A mutable holder for one reported point's data: heading, report time as text, speed, and mileage
 * for the day and in total. It holds no coordinates and checks no units or ranges. The numbers
 * start at 0 and the time at null until their setters run.
 */
package com.dorrobex.A6998062031150.map;

/**
 * 点对象
 *
 * @title 点对象
 */
public class MapPoint {

    private double direction;// 方向
    private String reportTime;// 时间
    private double speed;// 速度
    private double dayMileage;// 今日里程
    private double totalMileage;// 累计里程

    public double getDirection() {
        return direction;
    }

    public void setDirection(double direction) {
        this.direction = direction;
    }

    public String getReportTime() {
        return reportTime;
    }

    public void setReportTime(String time) {
        this.reportTime = time;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getDayMileage() {
        return dayMileage;
    }

    public void setDayMileage(double dayMileage) {
        this.dayMileage = dayMileage;
    }

    public double getTotalMileage() {
        return totalMileage;
    }

    public void setTotalMileage(double totalMileage) {
        this.totalMileage = totalMileage;
    }

}
