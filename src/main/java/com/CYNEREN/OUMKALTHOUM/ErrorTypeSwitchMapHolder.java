/*
 * Builds four static lookup tables that turn an enum constant's ordinal into a small case number,
 * so a switch over PlayOrder, ErrorType, PlayerState or RepeatMode can branch on fixed ints. The
 * tables are filled once, when the class is first initialised, and are only read after that.
 */
package com.CYNEREN.OUMKALTHOUM;

/**
 * Ordinal lookup tables for enum switches
 */
final class ErrorTypeSwitchMapHolder {
    /**
     * Each array is indexed by ordinal(). Listed constants map to 1, 2, 3 in the order written
     * below, and any constant not listed keeps 0, which matches no numbered case.
     */
    static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$PlayOrder;
    static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$ErrorType;
    static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$PlayerState;
    static final int[] $SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode;
     
    static {
    	// The size comes from values().length, so every ordinal of the enum is a valid index.
    	$SwitchMap$com$MDA$OUMKALTHOUM$PlayOrder = new int[PlayOrder.values().length];
 
        // Each entry sits in its own try, so a constant missing from the enum at run time
        // (NoSuchFieldError) skips only that entry and the rest of the table still fills.
        try {
        	$SwitchMap$com$MDA$OUMKALTHOUM$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) { }
 
        try {
        	$SwitchMap$com$MDA$OUMKALTHOUM$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror) { }

    	$SwitchMap$com$MDA$OUMKALTHOUM$ErrorType = new int[ErrorType.values().length];

        try {
        	$SwitchMap$com$MDA$OUMKALTHOUM$ErrorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) { }

        try {
        	$SwitchMap$com$MDA$OUMKALTHOUM$ErrorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror) { }

        try {
        	$SwitchMap$com$MDA$OUMKALTHOUM$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror) { }

    	$SwitchMap$com$MDA$OUMKALTHOUM$PlayerState = new int[PlayerState.values().length];

        try {
        	// For example, PlayerState.Playing maps to 3 whatever its ordinal is, so a switch on 3
        	// reaches the Playing case.
        	$SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) { }

        try {
        	$SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror) { }

        try {
        	$SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror) { }

        try {
        	$SwitchMap$com$MDA$OUMKALTHOUM$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError nosuchfielderror) { }

    	$SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode = new int[RepeatMode.values().length];

        try {
        	$SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) { }

        try {
        	$SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror) { }

        try {
        	$SwitchMap$com$MDA$OUMKALTHOUM$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror) { }
    }
}
