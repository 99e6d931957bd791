package com.pririvo.xhzx.step.bean;

/** One day's steps: the date (yyyy-MM-dd) and the count as text. */
public class StepEntity {
    public String curDate;
    public String steps;
}
