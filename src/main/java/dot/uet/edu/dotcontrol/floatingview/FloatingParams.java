package dot.uet.edu.dotcontrol.floatingview;

/** How FloatingManager places the button: its scale and its distance from the screen edge. */
public class FloatingParams {
    public float ratio;
    public int margin;
}
