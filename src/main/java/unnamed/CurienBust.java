package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CurienBust extends Mover {
    private static Image bustImage = null;
    private static Sprite curienLoader = null;
    private byte state;

    public CurienBust(int xPos, int yPos) {
        super(xPos, yPos);


        if (curienLoader == null) {
            curienLoader = new Sprite("/a/curien");
        }
        // Each instance takes a handle from the shared loader, and paintSelf reads the started and
        // finished flags from that handle.
        owner = curienLoader.newHandle();
        state = 0;
        if (bustImage == null) {
            try {
                bustImage = Image.createImage("/face/bust_curien.png");
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
    }

    public final void paintSelf(Graphics gr) {
        switch (state) {
            case 0:
                drawFrame(gr, shadowFrame);
                // x and y are in 1/64-pixel units, so they are shifted right by 6 before the pixel
                // camera offset is subtracted.
                owner.drawWithLoop(gr, 0, (x >> 6) - cameraOffset.x, (y >> 6) - cameraOffset.y, true, 0);
                break;
            case 1:
                // The shadow shows only until the one-shot animation 1 has begun.
                if (!owner.started) {
                    drawFrame(gr, shadowFrame);
                }
                owner.drawWithLoop(gr, 1, (x >> 6) - cameraOffset.x, (y >> 6) - cameraOffset.y, false, 0);
                // Once animation 1 ends, audio stops and state 2 leaves nothing drawn on later
                // frames.
                if (owner.finished) {
                    System.out.println("aaaaaaaa");
                    AudioController.stop();
                    state = 2;
                }
                break;
            case 2:
                break;

        }
    }

    public final void onEvent(int lineId, GameObject sender) {
        state = 1;
    }

    public final void updateLogic() {

    }

    public final Image getImage() {
        return bustImage;
    }

    public final int drawLayer(Graphics gr, int y) {
        if (bustImage != null) {
            // Anchor 36 is Graphics.LEFT|Graphics.BOTTOM, so y marks the portrait's bottom edge at
            // x 16. The return value reports whether anything was drawn.
            Draw.drawImage(gr, bustImage, 16, y, 36);
            return 1;
        }
        return 0;
    }

    public final void onNotify(int lineId, GameObject sender) {
        switch (lineId) {
            case 0:
                state = 2;
                removed = true;
                break;

        }
    }

    public final boolean isSolid() {
        return false;
    }

    public static void releaseResources() {
        bustImage = null;
        curienLoader = null;
    }
}
