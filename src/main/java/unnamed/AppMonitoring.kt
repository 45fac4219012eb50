package unnamed

/** The same monitoring interface under the name its callers use. */
typealias AppMonitoring = MonitoringConfiguration
