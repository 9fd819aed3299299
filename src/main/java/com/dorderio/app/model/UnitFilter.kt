package com.dorderio.app.model

/**
 * Which sizes the format lists show: all, the automatic choice, or those of one measuring unit (the
 * user's "paper_measure_unit", e.g. "mm"). The last constant is the fallback for a missing unit.
 */
enum class UnitFilter {
    ALL_SIZES,
    AUTO,
    PX,
    IN,
    CM,
    MM
}
