package dot.uet.edu.dotcontrol.floatingview;

/** What FloatingManager calls back: the action with the given id, 6 for a drop on the trash. */
public interface FloatingController {
    void performAction(int id);
}
