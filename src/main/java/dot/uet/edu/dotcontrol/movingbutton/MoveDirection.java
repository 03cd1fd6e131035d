package dot.uet.edu.dotcontrol.movingbutton;

/** The axes along which a MovingButton can be dragged. */
public enum MoveDirection {
    HORIZONTAL_VERTICAL
}
