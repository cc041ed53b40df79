/*
 * Runs a fixed-rate game loop on its own thread behind a full-screen canvas. Each pass throttles
 * to frameDelay, polls KeyState, calls the subclass's update, then repaints and waits for paint to
 * finish. The static painting flag is the handshake: it is set before a repaint request and
 * cleared at the end of paint. Key and pointer events only feed KeyState, which the loop reads at
 * the next poll. Setting stopped ends the loop and quits the MIDlet, while an exception ends it
 * with a 10-second alert showing the message.
 */
package unnamed;

import GameEngine.MainMIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public abstract class GameLoopCanvas extends Canvas implements Runnable, UiMetrics {

    public volatile boolean stopped;
    public boolean partialRepaint;
    public static volatile boolean painting = false;

    private MainMIDlet midlet;
    /**
     * About 15 frames a second; integer division gives 66 ms.
     */
    public static int frameDelay = 1000 / 15;
    private long frameStart;
    private long lastFrame;
    public String version;

    public GameLoopCanvas(MainMIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        // setup runs before the thread starts, so it completes before the first update.
        setup();
        (new Thread(this)).start();
    }
    
    public abstract void update();

    public abstract void render(Graphics g);

    public abstract void setup();

    public void run() {
        Alert alert;
        version = this.midlet.getAppProperty("MIDlet-Version");
        try {
            this.frameStart = System.currentTimeMillis();
            this.lastFrame = System.currentTimeMillis();
            KeyState.initMasks();
            while (!this.stopped) {
                throttleFrame();
                pollInput();
                update();
                repaintAndWait();
            }
            this.midlet.quit();
        } catch (Exception e) {
            e.printStackTrace();
            alert = new Alert("Debug");
            alert.setTimeout(10000);
            alert.setString(e.getMessage());
            Display.getDisplay(this.midlet).setCurrent(alert);
        }
    }

    public void paint(Graphics g) {
        if (!this.stopped) {
            render(g);
        }
        // A version that does not start with 1.0 gets a red version label at the top left.
        if (version != null && !version.startsWith("1.0")) {
        	g.setColor(0xFF0000);
        	g.drawString("Phiên bản " + version, 20, 0, Graphics.TOP | Graphics.LEFT);
        }
        // Clearing the flag releases the loop waiting in repaintAndWait.
        painting = false;
    }

    public void showNotify() {
    }

    public void hideNotify() {
    }
    
	private void repaintAndWait() {
        if (!painting) {
            painting = true;
            // A partial repaint requests a 1x1 area without serviceRepaints. Either way, the loop
            // yields until paint clears painting or the loop is stopped.
            if (this.partialRepaint) {
                super.repaint(0, 0, 1, 1);
                this.partialRepaint = false;
            } else {
                repaint();
                serviceRepaints();
            }
			while (painting && !stopped) {
				Thread.yield();
			}
        }
    }

    public final void stop() {
        this.stopped = true;
    }

    public final void throttleFrame() {
        this.frameStart = System.currentTimeMillis();
        // Sleeps in 1 ms steps until frameDelay has passed since the last frame; for example, with
        // the last frame at 1000 ms and now 1030, it waits until 1066. A late frame still sleeps 1
        // ms.
        if (this.frameStart - this.lastFrame < frameDelay) {
            while (this.frameStart - this.lastFrame < frameDelay) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                this.frameStart = System.currentTimeMillis();
            }
        } else {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
        }
        this.lastFrame = System.currentTimeMillis();
    }

    public void keyPressed(int keyCode) {
        KeyState.press(keyCode);
    }

    public void keyReleased(int keyCode) {
        KeyState.release(keyCode);
    }

    public void keyRepeated(int keyCode) {
    }

    public void pointerPressed(int x, int y) {
        KeyState.handleTouch(x, y);
    }

    public void pointerReleased(int x, int y) {
        // Any pointer release clears all key state.
        KeyState.reset();
    }

    public void pointerDragged(int x, int y) {
    }

    private static void pollInput() {
        KeyState.update();
    }
}
