package unnamed

/** The launch telemetry, injected into the launcher. */
class Telemetry
