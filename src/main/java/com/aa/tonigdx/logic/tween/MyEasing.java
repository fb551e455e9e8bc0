package com.aa.tonigdx.logic.tween;

import aurelienribon.tweenengine.TweenEquation;

/**
 * Cubic easing from 0 to 1 with a chosen speed at the start and at the end, measured against a
 * linear tween (1 = linear speed, 0 = standing still). For example (1, 0) starts linear and comes to
 * rest, (2, 2) starts and ends fast and is slow in the middle.
 */
public class MyEasing extends TweenEquation {
    private final float startSpeed;
    private final float endSpeed;

    public MyEasing(float startSpeed, float endSpeed) {
        this.startSpeed = startSpeed;
        this.endSpeed = endSpeed;
    }

    @Override
    public float compute(float t) {
        // Cubic Hermite curve with f(0)=0, f(1)=1, f'(0)=startSpeed and f'(1)=endSpeed.
        float a = startSpeed + endSpeed - 2;
        float b = 3 - 2 * startSpeed - endSpeed;
        return ((a * t + b) * t + startSpeed) * t;
    }

    @Override
    public String toString() {
        return "MyEasing(" + startSpeed + ", " + endSpeed + ")";
    }
}
