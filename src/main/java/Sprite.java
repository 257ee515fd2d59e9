/*
 * One animation: an image holding its frames side by side, all of one size, with the frame that
 * draw shows next.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

    public int frames;
    /**
     * Size of one frame in pixels.
     */
    public int width;
    public int height;
    public int frame;
    public Image image;

    public Sprite(Image image, int frames)
    {
        this.image = image;
        this.frames = frames;
        width = image.getWidth() / frames;
        height = image.getHeight();
    }

    public void setFrame(int frame)
    {
        this.frame = frame;
    }

    /**
     * Draws the current frame with its top left at screenPos minus origin, mirrored left to right
     * when mirrored is true.
     */
    public void draw(Graphics graphics, int screenPos[], int origin[], boolean mirrored)
    {
        int transform = javax.microedition.lcdui.game.Sprite.TRANS_NONE;
        if(mirrored)
        {
            transform = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
        }
        graphics.drawRegion(image, frame * width, 0, width, height, transform, screenPos[0] - origin[0], screenPos[1] - origin[1], Graphics.TOP | Graphics.LEFT);
    }

    /**
     * tick modulo frames, never negative: renderAction passes negative ticks.
     */
    public static int frameIndex(int tick, int frames)
    {
        int index = tick % frames;
        if(index < 0)
        {
            index += frames;
        }
        return index;
    }
}
