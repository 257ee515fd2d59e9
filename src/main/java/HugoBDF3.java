/*
 * The MIDlet that the J2ME host starts. Its Screen loads the level and the player's sprites,
 * creates the player and the enemies where the map marks them, then ticks and draws them at a
 * fixed rate until the MIDlet is destroyed. The key state that Hugo reads is kept here, one bit
 * a key number: 0 left, 1 right, 2 up, 3 down, 4 fire.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class HugoBDF3 extends MIDlet {

    public static final int TICK_MILLIS = 40;
    public static final int SKY_COLOUR = 0x000000;
    public static final int FLOOR_COLOUR = 0x808080;
    public static final int COLUMN_COLOUR = 0x8B4513;
    /**
     * The Canvas game action of each key number.
     */
    public static final int[] KEY_ACTIONS =
    {
        Canvas.LEFT, Canvas.RIGHT, Canvas.UP, Canvas.DOWN, Canvas.FIRE
    };

    public static Random random = new Random();
    /**
     * Keys held now, keys pressed since the last tick began, and keys pressed for this tick.
     */
    private static int keysDown;
    private static int keysHit;
    private static int keysPressed;

    public Screen screen;

    public static boolean isKeyDown(int key)
    {
        return (keysDown & 1 << key) != 0;
    }

    /**
     * True only on the first tick after the key was pressed.
     */
    public static boolean isKeyPressed(int key)
    {
        return (keysPressed & 1 << key) != 0;
    }

    /**
     * Records a press or a release of the key with this Canvas game action; other actions are
     * ignored.
     */
    public static synchronized void setKey(int gameAction, boolean down)
    {
        for(int key = 0; key < KEY_ACTIONS.length; key++)
        {
            if(KEY_ACTIONS[key] == gameAction)
            {
                if(down)
                {
                    keysDown |= 1 << key;
                    keysHit |= 1 << key;
                }
                else
                {
                    keysDown &= ~(1 << key);
                }
            }
        }
    }

    /**
     * Starts a tick: the keys pressed since the last one count as pressed for this tick only.
     */
    public static synchronized void nextTick()
    {
        keysPressed = keysHit;
        keysHit = 0;
    }

    protected void startApp() throws MIDletStateChangeException
    {
        if(screen == null)
        {
            try
            {
                screen = new Screen();
            }
            catch(IOException e)
            {
                throw new MIDletStateChangeException(e.toString());
            }
            Display.getDisplay(this).setCurrent(screen);
            new Thread(screen).start();
        }
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        if(screen != null)
        {
            screen.running = false;
        }
    }

    public static class Screen extends Canvas implements Runnable {

        public Level level;
        public Hugo player;
        public Vector enemies = new Vector();
        public boolean running = true;

        /**
         * Loads the shipped level and the sprite banks, and creates the objects on their marks,
         * each standing on the row below its mark. Enemies start disabled, in their spawn state.
         */
        public Screen() throws IOException
        {
            setFullScreenMode(true);
            level = new Level("/level.txt");
            SpriteBank.load(SpriteBank.PLAYER_BANK);
            for(int ty = 0; ty < level.rows.length; ty++)
            {
                for(int tx = 0; tx < level.columns; tx++)
                {
                    char mark = level.tileAt(tx, ty);
                    int x = tx * Level.TILE + (Level.TILE >> 1);
                    int y = level.groundRow(tx, ty + 1);
                    if(mark == 'P')
                    {
                        player = Hugo.create(1, x, y);
                        player.loadAction();
                    }
                    else
                    if(mark >= 'a' && mark <= 'l')
                    {
                        Hugo enemy = Hugo.create(Hugo.ACTION_STAND + mark - 'a', x, y);
                        if(enemy.needsLoad())
                        {
                            enemy.tryLoadAction();
                        }
                        enemy.loadAction();
                        enemy.canAct = false;
                        enemy.setState(2048);
                        enemies.addElement(enemy);
                    }
                }
            }
        }

        public void run()
        {
            while(running)
            {
                long start = System.currentTimeMillis();
                tick();
                repaint();
                serviceRepaints();
                long wait = TICK_MILLIS - (System.currentTimeMillis() - start);
                if(wait > 0)
                {
                    try
                    {
                        Thread.sleep(wait);
                    }
                    catch(InterruptedException e)
                    {
                    }
                }
            }
        }

        public void tick()
        {
            nextTick();
            player.update(level, null);
            for(int i = 0; i < enemies.size(); i++)
            {
                ((Hugo)enemies.elementAt(i)).update(level, player);
            }
            // Once the player's death animation has played, everyone goes back to the start.
            if(player.getState() == 1024 && player.getFrameTick() >> 1 >= player.deadSprite.frames)
            {
                player.restorePosition();
                for(int i = 0; i < enemies.size(); i++)
                {
                    ((Hugo)enemies.elementAt(i)).restorePosition();
                }
            }
            // The camera keeps the player in the middle of the screen, within the map.
            int camera = Math.min((player.getPos()[0] >> 8) - (getWidth() >> 1), level.columns * Level.TILE - getWidth());
            level.cameraPos[0] = Math.max(camera, 0);
        }

        protected void paint(Graphics graphics)
        {
            graphics.setColor(SKY_COLOUR);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            for(int ty = 0; ty < level.rows.length; ty++)
            {
                for(int tx = 0; tx < level.columns; tx++)
                {
                    char tile = level.tileAt(tx, ty);
                    if(tile == '=' || tile == 'H')
                    {
                        graphics.setColor(tile == '=' ? FLOOR_COLOUR : COLUMN_COLOUR);
                        graphics.fillRect(tx * Level.TILE - level.cameraPos[0], ty * Level.TILE - level.cameraPos[1], Level.TILE, Level.TILE);
                    }
                }
            }
            for(int i = 0; i < enemies.size(); i++)
            {
                ((Hugo)enemies.elementAt(i)).render(graphics, level);
            }
            player.render(graphics, level);
        }

        protected void keyPressed(int keyCode)
        {
            setKey(getGameAction(keyCode), true);
        }

        protected void keyReleased(int keyCode)
        {
            setKey(getGameAction(keyCode), false);
        }
    }
}
