package com.aa.gbjam5.dal.data.input;

/**
 * The physical inputs of a standard gamepad, independent of how a device numbers them.
 * GamepadHardwareMapping turns each into the device's button or axis.
 */
public enum GamepadLogicalInput {
    A, B, X, Y,
    BACK, START,
    L3, R3,
    LB, RB,
    LT, RT,
    DPAD_UP, DPAD_DOWN, DPAD_LEFT, DPAD_RIGHT,
    LEFT_STICK_LEFT, LEFT_STICK_RIGHT, LEFT_STICK_UP, LEFT_STICK_DOWN,
    RIGHT_STICK_LEFT, RIGHT_STICK_RIGHT, RIGHT_STICK_UP, RIGHT_STICK_DOWN
}
