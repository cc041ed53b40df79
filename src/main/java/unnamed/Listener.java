package unnamed;

// marks what receives the stage's notifications (GameObject and its subclasses)
public interface Listener {
}
