/*
 * A background cloud that drifts right and shares one image, loaded on first use, across all
 * instances. Positions are kept in 1/64-pixel units and shifted right by 6 when drawn.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Cloud extends GameObject 
{
	private static Image cloudImage = null;
	
	public Cloud()
	{
		super(0,0);
		if(cloudImage == null)
		{
			try
			{
				cloudImage = Image.createImage("/a/cloud.png");
			}
			catch(IOException ie)
			{
				ie.printStackTrace();
			}
		}
		
		setHitSize(cloudImage.getWidth(),cloudImage.getHeight());
		placeAtEdge(3,1);
       
                // The camera offset is in pixels, so shifting it left by 6 puts it in the same
                // 1/64-pixel units as x and y.
                x -= cameraOffset.x<<6;
                y -= cameraOffset.y<<6;
	}
	
	public final void paintSelf(Graphics g)
	{
		Draw.drawImage(g, cloudImage, x >> 6, y >> 6,Graphics.HCENTER|Graphics.VCENTER);
	}

	public final void updateLogic()
	{
		// 256 units is 4 pixels per update.
		x += 256;
		
		// drifts right until it is well past the visible area
		if(x - (hitWidth>>1) > 20480)
		{
			removed = true;
		}
	}

}
