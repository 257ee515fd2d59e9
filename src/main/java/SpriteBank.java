/*
 * The sprites, loaded a bank at a time from PNG resources named after them ("/HugoWalk.png"),
 * each a strip of frames side by side. Bank ids are those of Hugo.ACTION_SPRITE_ID, and
 * PLAYER_BANK for the player.
 */
import java.io.IOException;
import java.util.Hashtable;
import javax.microedition.lcdui.Image;

public class SpriteBank {

    public static final int PLAYER_BANK = 0;

    /**
     * The sprite names of each bank id, and the frame count of each.
     */
    private static final String[][] NAMES =
    {
        {
            "HugoWalk", "HugoClimb", "HugoDead", "HugoFall", "HugoLand", "HugoWhip", "HugoPWhip", "HugoWhiplash"
        },
        null,
        null,
        {
            "adBlue", "adMove", "adRed", "adSpawn"
        },
        {
            "asBlue", "asMove", "asRed", "asSpawn"
        },
        {
            "aaBlue", "aaMove", "aaRed", "aaSpawn"
        }
    };
    private static final int[][] FRAMES =
    {
        {
            4, 2, 8, 2, 4, 6, 6, 2
        },
        null,
        null,
        {
            3, 2, 2, 4
        },
        {
            3, 6, 6, 4
        },
        {
            3, 2, 2, 4
        }
    };

    private static boolean[] loaded = new boolean[NAMES.length];
    private static Hashtable sprites = new Hashtable();

    /**
     * Loads every sprite of the bank. If an image cannot be read, the bank stays unloaded.
     */
    public static void load(int id)
    {
        try
        {
            for(int i = 0; i < NAMES[id].length; i++)
            {
                Image image = Image.createImage("/" + NAMES[id][i] + ".png");
                sprites.put(NAMES[id][i], new Sprite(image, FRAMES[id][i]));
            }
            loaded[id] = true;
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    public static boolean isLoaded(int id)
    {
        return loaded[id];
    }

    public static Sprite getSprite(String name)
    {
        return (Sprite)sprites.get(name);
    }
}
