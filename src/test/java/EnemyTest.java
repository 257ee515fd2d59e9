/*
 * The enemies on the shipped level: creation and loading, spawning, walking, wandering and
 * contact with the player.
 */
import javax.microedition.lcdui.Canvas;
import org.junit.Test;
import static org.junit.Assert.*;

/**
 * Each test starts from the fresh screen that GameTest builds on the shipped level and moves it
 * forward by calling tick directly, then checks the enemies' states, positions and velocities.
 * Most tests first call only, so that a single enemy is updated against the player. The numeric
 * states used here follow Level.grab: 16 is the whipping player, 64 a stunned enemy, 32 a
 * recovering one, 2048 a spawning one and 1024 a dead player.
 */
public class EnemyTest extends GameTest {

    /**
     * Leaves only the enemy of this kind in the game.
     */
    private Hugo only(String kind)
    {
        // Take the enemy before clearing the vector, because enemy() searches screen.enemies.
        Hugo enemy = enemy(kind);
        screen.enemies.removeAllElements();
        screen.enemies.addElement(enemy);
        return enemy;
    }

    @Test
    public void everyTypeCodeMakesOneOfThreeLoadedKinds()
    {
        String kinds[] = {"as", "ad", "aa"};
        int banks[] = {4, 3, 5};
        // The shipped level marks one enemy of each of the three kinds.
        assertEquals(3, screen.enemies.size());
        for(int i = 0; i < kinds.length; i++)
        {
            Hugo enemy = enemy(kinds[i]);
            // Each kind's bank id is its row in SpriteBank's name table: "ad" is row 3, "as" row 4
            // and "aa" row 5.
            assertEquals(banks[i], enemy.getActionId());
            assertTrue(enemy.loaded);
            assertSame(SpriteBank.getSprite(kinds[i] + "Move"), enemy.walkSprite);
            // Width is the frame width scaled by SCALE_X as 8.8 fixed point, then shifted back to
            // pixels.
            assertEquals(enemy.walkSprite.width * Hugo.SCALE_X >> 8, enemy.width);
        }
        // Codes 128 to 139 are those made by the map marks 'a' to 'l'. For every one of them, the
        // low seven bits of action must name one of the three kinds, and the action must load
        // without needing a separate load.
        for(int code = 128; code < 140; code++)
        {
            Hugo enemy = Hugo.create(code, 0, 0);
            String kind = Hugo.ACTION_SPRITE_NAME[enemy.action & 0x7f];
            assertTrue(kind, kind.equals("as") || kind.equals("ad") || kind.equals("aa"));
            assertFalse(enemy.needsLoad());
            assertTrue(enemy.loadAction());
        }
    }

    @Test
    public void enemiesPlayTheirSpawnFramesThenAct()
    {
        for(int i = 0; i < screen.enemies.size(); i++)
        {
            assertEquals(2048, ((Hugo)screen.enemies.elementAt(i)).getState());
        }
        Hugo as = enemy("as");
        // Each spawn frame lasts two ticks. The "as" spawn strip has 4 frames, so the enemy is
        // still spawning after 7 ticks and stops spawning on the 8th.
        ticks(2 * as.spawnSprite.frames - 1);
        assertEquals(2048, as.getState());
        ticks(1);
        assertEquals(Hugo.FLAG_STOP, as.getState());
        int x = pixelX(as);
        ticks(4);
        assertTrue(pixelX(as) != x);
    }

    @Test
    public void walkersHeadForThePlayerAndTurnWhereTheFloorEnds()
    {
        Hugo ad = only("ad");
        // The enemy stands on an upper floor and the player is 80 pixels to its right on the
        // bottom floor, so it walks right (state 2).
        ad.setPixelPosition(390, UPPER);
        player.setPixelPosition(470, BOTTOM);
        ticks(10);
        assertEquals(2, ad.getState());
        boolean turned = false;
        for(int i = 0; i < 300; i++)
        {
            ticks(1);
            // Over 300 ticks it must never drop off the upper floor, and at some point it must
            // turn to walk left (state 1).
            assertEquals(UPPER, pixelY(ad));
            turned |= ad.getState() == 1;
        }
        assertTrue(turned);
    }

    @Test
    public void asClimbsDownTheColumnTowardThePlayer()
    {
        Hugo as = only("as");
        boolean climbed = false;
        // The loop ends once the enemy reaches the bottom floor, or after 300 ticks. It must spend
        // at least one tick in state 8 on the way.
        for(int i = 0; i < 300 && pixelY(as) != BOTTOM; i++)
        {
            ticks(1);
            climbed |= as.getState() == 8;
        }
        assertTrue(climbed);
        assertEquals(BOTTOM, pixelY(as));
        int x = pixelX(as);
        ticks(10);
        assertTrue(pixelX(as) < x);
    }

    @Test
    public void theWandererCirclesACentreThatMovesTowardThePlayer()
    {
        Hugo aa = only("aa");
        ticks(2 * aa.spawnSprite.frames);
        // The spawn has played out. hurried is set by hand to speed up the walk toward the player.
        aa.hurried = true;
        int x = pixelX(aa);
        int y = pixelY(aa);
        for(int i = 0; i < 400; i++)
        {
            ticks(1);
            int dx = aa.getPos()[0] - aa.targetPos[0];
            int dy = aa.getPos()[1] - aa.targetPos[1];
            // The distance from the centre is compared squared in 8.8 units: 15 pixels gives 3840
            // * 3840 = 14,745,600, which fits in an int.
            assertTrue(dx * dx + dy * dy <= (15 << 8) * (15 << 8));
        }
        assertTrue(pixelX(aa) < x - 100 && pixelY(aa) > y + 100);
    }

    @Test
    public void theWandererStaysInsideTheMap()
    {
        Hugo aa = only("aa");
        // Starting 2 pixels from the left edge and 4 from the top, the enemy's circle would leave
        // the map unless moveTowards pushes it back.
        aa.setPixelPosition(2, 4);
        ticks(2 * aa.spawnSprite.frames);
        int box[] = new int[2];
        int half[] = new int[2];
        for(int i = 0; i < 200; i++)
        {
            ticks(1);
            aa.computeDrawPos(box, half);
            assertTrue(box[0] - half[0] >= 0 && box[1] - half[1] >= 0);
            assertTrue(box[0] + half[0] <= level.columns * Level.TILE && box[1] + half[1] <= level.rows.length * Level.TILE);
        }
    }

    @Test
    public void theWhipStunsAnEnemyThatRecoversHurried()
    {
        Hugo ad = only("ad");
        ticks(2 * ad.spawnSprite.frames);
        // The enemy is 12 pixels right of the player, inside the whip's reach. One Fire tick stuns
        // it (state 64) and knocks it right, away from the player.
        ad.setPixelPosition(pixelX(player) + 12, BOTTOM);
        press(Canvas.FIRE);
        ticks(1);
        release(Canvas.FIRE);
        assertEquals(64, ad.getState());
        assertTrue(ad.velocity[0] > 0);
        ticks(20);
        // The enemy is moved onto the player while still stunned, and grab spares the player.
        ad.setPositionXY(player.getPos()[0], player.getPos()[1]);
        // After LONG_TIMER ticks in all, the stun has stopped the knock-back but has not ended.
        // One more tick starts the recovery (state 32) with hurried set.
        ticks(Hugo.LONG_TIMER - 20);
        assertEquals(64, ad.getState());
        assertEquals(0, ad.velocity[0]);
        ticks(1);
        assertEquals(32, ad.getState());
        assertTrue(ad.hurried);
        ticks(Hugo.SHORT_TIMER);
        assertEquals(32, ad.getState());
        assertEquals(Hugo.FLAG_STOP, player.getState());
        // Once the recovery ends the enemy can catch the player again, and it kills the player on
        // the same tick.
        ticks(1);
        assertEquals(Hugo.FLAG_STOP, ad.getState());
        assertEquals(1024, player.getState());
        int x = ad.getPos()[0];
        ticks(1);
        // A hurried enemy moves 320 units per tick, which is 1.25 pixels in 8.8 fixed point.
        assertEquals(320, Math.abs(ad.getPos()[0] - x));
    }

    @Test
    public void aSpawningEnemyDoesNotCatchThePlayer()
    {
        Hugo ad = only("ad");
        // The enemy overlaps the player for the whole spawn, 7 ticks for the 4-frame strip, and
        // grab ignores state 2048.
        ad.setPositionXY(player.getPos()[0], player.getPos()[1]);
        ticks(2 * ad.spawnSprite.frames - 1);
        assertEquals(Hugo.FLAG_STOP, player.getState());
    }
}
