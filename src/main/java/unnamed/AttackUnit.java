/*
 * Abstract combat unit that, on construction, becomes the shared boss and lazily creates one
 * shared attack-mark sprite handle. It reads just its kind and variant bytes from a stream,
 * ignores messages, and draws its image as one layer.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class AttackUnit extends CombatUnit {

    public AttackUnit(GameObject parent, int x, int y, byte type) {
        super(parent, x, y, type);
        GameObject.boss = this;
        if (GameObject.attackMark == null) {
            GameObject.attackMark = (new Sprite("/a/attack_mark")).newHandleAt(0, true, 0);
        }
    }

    public void readState(DataInputStream stream) throws IOException {
        kind = stream.readByte();
        variant = stream.readByte();
        collidable = false;
    }

    public final void handleMessage(Message message) {
    }

    public final int drawLayer(Graphics g, int yOffset) {
        Image image;
        if ((image = getImage()) != null) {
            Draw.drawImage(g, image, 0, yOffset, 36);
            // Returns 1 when a layer was drawn, 0 when there is no image.
            return 1;
        }
        return 0;
    }

    public abstract void onAttack(int i);

    public abstract void drawAttack(Graphics g);
}
