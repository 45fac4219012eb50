package unnamed

/**
 * Handed with a tracked field to the floating field window; it sets how the field is shown.
 */
interface FieldModeDelegate
