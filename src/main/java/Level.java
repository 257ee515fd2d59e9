/*
 * The tile map, read from a text resource: one line a row, one char a tile of TILE by TILE
 * pixels. 'H' is a climbable column, '=' a floor, and any other char is empty. 'P' marks where
 * the player starts, and 'a' to 'l' where an enemy of type 128 to 139 starts (see
 * HugoBDF3.Screen). Positions passed in are 8.8 fixed point unless a member says pixels.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class Level {

    /**
     * Tiles are TILE by TILE pixels; pixel >> TILE_SHIFT is the tile, rounded down.
     */
    public static final int TILE_SHIFT = 4;
    public static final int TILE = 1 << TILE_SHIFT;
    /**
     * Speed given by grab to a stunned enemy, away from the player.
     */
    public static final int KNOCK_SPEED = 2 << 8;

    /**
     * The player's whip uses the powered sprite and its reach.
     */
    public static boolean whipPowered = false;
    /**
     * The player moves a quarter faster.
     */
    public static boolean fast = false;

    /**
     * Pixel point of the map drawn at the top left of the screen.
     */
    public int[] cameraPos = new int[2];
    /**
     * True while the level runs; the player does not move while it is false.
     */
    public boolean active = true;
    public String[] rows;
    public int columns;

    public Level(String name) throws IOException
    {
        InputStream in = getClass().getResourceAsStream(name);
        if(in == null)
        {
            throw new IOException(name);
        }
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int c;
        while((c = in.read()) != -1)
        {
            if(c == '\n')
            {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            else
            if(c != '\r')
            {
                line.append((char)c);
            }
        }
        in.close();
        if(line.length() > 0)
        {
            lines.addElement(line.toString());
        }
        rows = new String[lines.size()];
        lines.copyInto(rows);
        for(int i = 0; i < rows.length; i++)
        {
            columns = Math.max(columns, rows[i].length());
        }
    }

    /**
     * The map's char, or a blank outside the map.
     */
    public char tileAt(int tx, int ty)
    {
        if(ty < 0 || ty >= rows.length || tx < 0 || tx >= rows[ty].length())
        {
            return ' ';
        }
        return rows[ty].charAt(tx);
    }

    public void toTile(int pos[], int tilePos[])
    {
        tilePos[0] = pos[0] >> (8 + TILE_SHIFT);
        tilePos[1] = pos[1] >> (8 + TILE_SHIFT);
    }

    /**
     * One number per tile: row times columns plus column.
     */
    public int tileIndex(int pos[])
    {
        return (pos[1] >> (8 + TILE_SHIFT)) * columns + (pos[0] >> (8 + TILE_SHIFT));
    }

    /**
     * Pixel x of the left edge of column tx.
     */
    public int wallEdge(int tx)
    {
        return tx * TILE;
    }

    /**
     * Pixel y at which an object stands on a floor in row ty: the last pixel of the row above.
     */
    public int groundRow(int tx, int ty)
    {
        return ty * TILE - 1;
    }

    /**
     * The pixel y at which an object stands on a floor ('=' or 'H') in the row just below y's
     * row, in x's column, or -1 when that tile is no floor.
     */
    public int floorLimit(int x, int y)
    {
        int tx = x >> (8 + TILE_SHIFT);
        int ty = (y >> (8 + TILE_SHIFT)) + 1;
        char c = tileAt(tx, ty);
        if(c == '=' || c == 'H')
        {
            return groundRow(tx, ty);
        }
        return -1;
    }

    /**
     * True when the bottom edge of the box, width by height with its bottom centre at pos, lies
     * in a '=' tile or below the map; pos[1] then goes back to prevPos[1], so an object at rest
     * stays on its floor.
     */
    public boolean blocksMove(int pos[], int prevPos[], int height, int width)
    {
        int y = pos[1] >> 8;
        int left = (pos[0] >> 8) - (width >> 1);
        int right = left + width - 1;
        if(y >= rows.length * TILE || tileAt(left >> TILE_SHIFT, y >> TILE_SHIFT) == '=' || tileAt(right >> TILE_SHIFT, y >> TILE_SHIFT) == '=')
        {
            pos[1] = prevPos[1];
            return true;
        }
        return false;
    }

    /**
     * True when the two boxes, each a centre and a half size in pixels, overlap.
     */
    public boolean canGrab(int posA[], int halfA[], int posB[], int halfB[])
    {
        return Math.abs(posA[0] - posB[0]) < halfA[0] + halfB[0] && Math.abs(posA[1] - posB[1]) < halfA[1] + halfB[1];
    }

    /**
     * An enemy meets the player. A whipping player stuns the enemy and knocks it away; otherwise
     * the player dies, unless the enemy is stunned or spawning.
     */
    public void grab(Hugo enemy, Hugo player)
    {
        if(player.getState() == 16)
        {
            enemy.setState(64);
            if(enemy.getPos()[0] < player.getPos()[0])
            {
                enemy.setVelocityX(-KNOCK_SPEED);
            }
            else
            {
                enemy.setVelocityX(KNOCK_SPEED);
            }
        }
        else
        if(enemy.getState() != 32 && enemy.getState() != 64 && enemy.getState() != 2048)
        {
            player.setState(1024);
        }
    }

    /**
     * Where the box, a centre and a half size in pixels, would leave the map, moves pos and
     * target back inside by the same amount.
     */
    public void moveTowards(int box[], int half[], int pos[], int target[])
    {
        int dx = 0;
        int dy = 0;
        if(box[0] - half[0] < 0)
        {
            dx = half[0] - box[0];
        }
        else
        if(box[0] + half[0] > columns * TILE)
        {
            dx = columns * TILE - box[0] - half[0];
        }
        if(box[1] - half[1] < 0)
        {
            dy = half[1] - box[1];
        }
        else
        if(box[1] + half[1] > rows.length * TILE)
        {
            dy = rows.length * TILE - box[1] - half[1];
        }
        pos[0] += dx << 8;
        pos[1] += dy << 8;
        target[0] += dx << 8;
        target[1] += dy << 8;
    }
}
