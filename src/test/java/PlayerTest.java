/*
 * The player on the shipped level: walking, climbing, falling and the whip, and the
 * state rules they rest on.
 */
import javax.microedition.lcdui.Canvas;
import org.junit.Test;
import static org.junit.Assert.*;

/**
 * Tests that drive the player through the keys with press and release, tick by tick, and check its
 * state, position and the grabbing flag. The numeric states follow the assertions: 1 and 2 walk
 * left and right, 4 and 8 climb up and down, 16 whip, 512 fall, 256 land and 1024 dead. Level's
 * static flags are restored in finally blocks because they outlive each test.
 */
public class PlayerTest extends GameTest {

    /**
     * Pixel x at which an object holds the left 'H' column.
     */
    static final int COLUMN_X = 112;

    @Test
    public void walkFollowsTheKeysAndIdlesWithoutThem()
    {
        int x = player.getPos()[0];
        press(Canvas.RIGHT);
        ticks(4);
        // The player walks 384 units per tick, which is 1.5 pixels, so 4 ticks move it 1536 units.
        // The value 2 in both state and facing means right.
        assertEquals(x + 4 * 384, player.getPos()[0]);
        assertEquals(2, player.getState());
        assertEquals(2, player.facing);
        release(Canvas.RIGHT);
        ticks(1);
        assertEquals(Hugo.FLAG_STOP, player.getState());
        press(Canvas.LEFT);
        ticks(1);
        assertEquals(1, player.getState());
        assertEquals(1, player.facing);
        // With fast set the speed rises by a quarter: 384 * 1.25 = 480.
        Level.fast = true;
        try
        {
            x = player.getPos()[0];
            ticks(1);
            assertEquals(x - 480, player.getPos()[0]);
        }
        finally
        {
            Level.fast = false;
        }
    }

    @Test
    public void upClimbsToTheFloorAboveAndDownClimbsBack()
    {
        screen.enemies.removeAllElements();
        // x 120 is in the same 16-pixel column as COLUMN_X (both shift right by 4 to 7). Grabbing
        // snaps the player to the column's left edge.
        player.setPixelPosition(120, BOTTOM);
        // One tick with no key pressed lets the moved player settle before the press is seen on
        // the following tick.
        ticks(1);
        press(Canvas.UP);
        ticks(2);
        assertTrue(player.grabbing);
        assertEquals(COLUMN_X, pixelX(player));
        assertEquals(4, player.getState());
        climbToTheEnd();
        release(Canvas.UP);
        // Five idle ticks after letting go must leave the player standing on the upper floor.
        ticks(5);
        assertFalse(player.grabbing);
        assertEquals(UPPER, pixelY(player));
        press(Canvas.DOWN);
        ticks(2);
        assertTrue(player.grabbing);
        assertEquals(8, player.getState());
        climbToTheEnd();
        release(Canvas.DOWN);
        ticks(5);
        assertFalse(player.grabbing);
        assertEquals(BOTTOM, pixelY(player));
        assertEquals(Hugo.FLAG_STOP, player.getState());
    }

    @Test
    public void sideKeysKeepClimbingAndStepOffOntoTheFloor()
    {
        grabTheColumnFromBelow();
        release(Canvas.UP);
        // Right alone keeps the climb going until the player steps off onto the floor above.
        press(Canvas.RIGHT);
        climbToTheEnd();
        release(Canvas.RIGHT);
        assertEquals(UPPER, pixelY(player));
        // Down is held for 20 ticks to start back down, then Left carries the climb to the bottom
        // floor.
        press(Canvas.DOWN);
        ticks(20);
        release(Canvas.DOWN);
        press(Canvas.LEFT);
        climbToTheEnd();
        release(Canvas.LEFT);
        assertEquals(BOTTOM, pixelY(player));
    }

    /**
     * Alone at the foot of the left column, the player holds Up for one tick and grabs it.
     */
    private void grabTheColumnFromBelow()
    {
        // Enemies are removed so that none can kill the player during the climb.
        screen.enemies.removeAllElements();
        player.setPixelPosition(COLUMN_X, BOTTOM);
        ticks(1);
        press(Canvas.UP);
        ticks(1);
        assertTrue(player.grabbing);
    }

    private void climbToTheEnd()
    {
        // The 120-tick bound stops the loop if the player never lets go, and the assertion below
        // then fails.
        for(int i = 0; i < 120 && player.grabbing; i++)
        {
            ticks(1);
        }
        assertFalse(player.grabbing);
    }

    @Test
    public void walkingOffALedgeFallsLandsAndStaysOnTheFloor()
    {
        screen.enemies.removeAllElements();
        player.setPixelPosition(200, UPPER);
        press(Canvas.RIGHT);
        int count = 0;
        // At most 30 ticks to walk off the ledge into the fall (state 512), then at most 100
        // counts in all to land (state 256).
        while(player.getState() != 512 && count++ < 30)
        {
            ticks(1);
        }
        release(Canvas.RIGHT);
        assertEquals(512, player.getState());
        while(player.getState() == 512 && count++ < 100)
        {
            ticks(1);
        }
        assertEquals(256, player.getState());
        assertEquals(BOTTOM, pixelY(player));
        // The landing plays two ticks per frame of the land strip, 8 ticks for 4 frames, then the
        // player stands.
        ticks(2 * player.landSprite.frames);
        assertEquals(Hugo.FLAG_STOP, player.getState());
        // For 30 more ticks blocksMove must keep the player on the bottom floor.
        for(int i = 0; i < 30; i++)
        {
            ticks(1);
            assertEquals(BOTTOM, pixelY(player));
        }
    }

    @Test
    public void onePressStartsOneWhip()
    {
        // Fire stays held throughout. Because a press counts only on its first tick, the 6-frame
        // whip lasts 11 ticks and does not start again.
        press(Canvas.FIRE);
        ticks(1);
        assertEquals(16, player.getState());
        ticks(2 * player.whipSprite.frames - 2);
        assertEquals(16, player.getState());
        ticks(1);
        assertEquals(Hugo.FLAG_STOP, player.getState());
        ticks(20);
        assertEquals(Hugo.FLAG_STOP, player.getState());
    }

    @Test
    public void theWhipReachesAsFarAsItsSprite()
    {
        int drawPos[] = new int[2];
        int half[] = new int[2];
        press(Canvas.FIRE);
        // After 7 ticks the whip is still playing, so the half width comes from the whip sprite.
        ticks(7);
        player.computeDrawPos(drawPos, half);
        assertEquals(player.whipSprite.width >> 1, half[0]);
        Level.whipPowered = true;
        try
        {
            player.computeDrawPos(drawPos, half);
            assertEquals(player.pWhipSprite.width >> 1, half[0]);
        }
        finally
        {
            Level.whipPowered = false;
        }
    }

    @Test
    public void noWhipWhileClimbing()
    {
        grabTheColumnFromBelow();
        ticks(2);
        press(Canvas.FIRE);
        ticks(1);
        // While grabbing, Fire leaves the climb (state 4) unchanged.
        assertTrue(player.grabbing);
        assertEquals(4, player.getState());
    }

    @Test
    public void setStateRefusesWhatTheRulesForbid()
    {
        // A player-type object (code 1) refuses the spawn state 2048.
        Hugo hugo = Hugo.create(1, 50, 50);
        hugo.setState(2048);
        assertEquals(Hugo.FLAG_STOP, hugo.getState());
        hugo.grabbing = true;
        // While grabbing, stopping is refused, and with fastFall set walking is refused too.
        hugo.setState(4);
        hugo.setState(Hugo.FLAG_STOP);
        assertEquals(4, hugo.getState());
        hugo.fastFall = true;
        hugo.setState(2);
        assertEquals(4, hugo.getState());
        // Death is accepted and clears grabbing. Falling (512) cannot then replace death.
        hugo.setState(1024);
        assertFalse(hugo.grabbing);
        hugo.setState(512);
        assertEquals(1024, hugo.getState());
    }
}
