/*
 * Groups one shared INSTANCE of each of nine classes as constants, so callers choose a behavior by
 * constant name instead of constructing objects.
 */
package com.belribex.lolicam;

public interface ActionType {
    ActionType FIT_XY = FitXYScale.INSTANCE;
    ActionType FIT_START = FitStartScale.INSTANCE;
    ActionType FIT_CENTER = FitCenter.INSTANCE;
    ActionType FIT_END = FitEndScale.INSTANCE;
    ActionType CENTER = CenterScale.INSTANCE;
    ActionType CENTER_INSIDE = CenterInsideScale.INSTANCE;
    ActionType CENTER_CROP = CenterCrop.INSTANCE;
    ActionType FOCUS_CROP = FocusCropScale.INSTANCE;
    ActionType NO_SCALE = NoScale.INSTANCE;
}
