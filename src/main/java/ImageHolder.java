/*
 * Mutable holder for one Image, null when built without one.
 */
import javax.microedition.lcdui.Image;

public final class ImageHolder
{
	public ImageHolder()
	{
		image = null;
	}
	public ImageHolder(Image img)
	{
		image = img;
	}
	public Image image;
}
