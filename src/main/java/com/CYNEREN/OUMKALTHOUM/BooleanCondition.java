package com.CYNEREN.OUMKALTHOUM;

/** Functional interface for a boolean condition */
public interface BooleanCondition {
        /**
         * Implementations report whether the condition holds at the time of the call.
         */
        boolean isActive();
    }
