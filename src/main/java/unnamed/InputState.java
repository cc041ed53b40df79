package unnamed;

// something the camera can follow: a position in pixels
public interface InputState {
    int getX();

    int getY();
}
