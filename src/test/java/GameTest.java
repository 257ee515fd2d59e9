/*
 * Base of the tests: starts MicroEmulator without a MIDlet, so that images and canvases can be
 * made, and builds a fresh HugoBDF3.Screen on the shipped level for each test, ticked by hand.
 */
import org.junit.Before;
import org.microemu.device.DeviceFactory;

public abstract class GameTest {

    /**
     * Pixel y of an object standing on the bottom floor of the shipped level, and on the floors
     * above it.
     */
    static final int BOTTOM = 271;
    static final int UPPER = 143;

    protected HugoBDF3.Screen screen;
    protected Level level;
    protected Hugo player;

    @Before
    public void startScreen() throws Exception
    {
        if(DeviceFactory.getDevice() == null)
        {
            org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320"});
        }
        for(int i = 0; i < HugoBDF3.KEY_ACTIONS.length; i++)
        {
            HugoBDF3.setKey(HugoBDF3.KEY_ACTIONS[i], false);
        }
        HugoBDF3.nextTick();
        HugoBDF3.nextTick();
        screen = new HugoBDF3.Screen();
        level = screen.level;
        player = screen.player;
    }

    protected void press(int gameAction)
    {
        screen.keyPressed(screen.getKeyCode(gameAction));
    }

    protected void release(int gameAction)
    {
        screen.keyReleased(screen.getKeyCode(gameAction));
    }

    /**
     * The enemy of this kind ("as", "ad" or "aa") that the shipped level creates.
     */
    protected Hugo enemy(String kind)
    {
        for(int i = 0; i < screen.enemies.size(); i++)
        {
            Hugo enemy = (Hugo)screen.enemies.elementAt(i);
            if(Hugo.ACTION_SPRITE_NAME[enemy.action & 0x7f].equals(kind))
            {
                return enemy;
            }
        }
        return null;
    }

    protected static int pixelX(Hugo hugo)
    {
        return hugo.getPos()[0] >> 8;
    }

    protected static int pixelY(Hugo hugo)
    {
        return hugo.getPos()[1] >> 8;
    }

    protected void ticks(int count)
    {
        for(int i = 0; i < count; i++)
        {
            screen.tick();
        }
    }
}
