package unnamed;

// a notification passed to a Listener
public final class Message {
}
