// Replacement for the video transition library (not served): the transition kinds TurnModel names.
package video.effect.transition;

public enum TransitionType {
    HORIZONTAL_TRANS, VERTICAL_TRANS, SCALE_TRANS, WINDOW, GRADIENT, SCALE, THAW
}
