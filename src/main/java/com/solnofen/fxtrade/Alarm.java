package com.solnofen.fxtrade;

/**
 * An alarm that went off, as OnAlarmListener receives it. Nothing in the app reads a member of it.
 */
final class Alarm {
}
