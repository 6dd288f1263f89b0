package com.ralnevio.engine;

/**
 * Priority values.  Requests will be processed from higher priorities to lower priorities.
 */
enum Priority {
    /**
     * Declaration order matters: the comparator ranks by ordinal, so HIGH, declared last, sorts
     * first.
     */
    LOW,
    HIGH
}
