/*
 * Rules the jobs rest on that no job test reaches: negative animation ticks, the map outside its
 * edges, and a level that cannot be read.
 */
import java.io.IOException;
import org.junit.Test;
import static org.junit.Assert.*;

public class RulesTest extends GameTest {

    @Test
    public void frameIndexIsNeverNegative()
    {
        assertEquals(2, Sprite.frameIndex(-1, 3));
        assertEquals(0, Sprite.frameIndex(-3, 3));
        assertEquals(1, Sprite.frameIndex(4, 3));
    }

    @Test
    public void outsideTheMapIsEmptyAboveAndFloorBelow()
    {
        assertEquals(' ', level.tileAt(-1, 17));
        assertEquals(' ', level.tileAt(level.columns, 17));
        int pos[] = {-20 << 8, level.rows.length * Level.TILE << 8};
        int prevPos[] = {-20 << 8, 250 << 8};
        assertTrue(level.blocksMove(pos, prevPos, Hugo.DEFAULT_HEIGHT, Hugo.DEFAULT_WIDTH));
        assertEquals(250 << 8, pos[1]);
    }

    @Test(expected = IOException.class)
    public void aMissingLevelFailsToLoad() throws IOException
    {
        new Level("/missing.txt");
    }
}
