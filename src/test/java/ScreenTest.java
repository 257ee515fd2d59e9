/*
 * The game loop and the drawing: the restart after the player's death, and the tiles and
 * sprites drawn relative to the camera.
 */
import javax.microedition.lcdui.Image;
import org.junit.Test;
import static org.junit.Assert.*;

/**
 * Tests of HugoBDF3.Screen's tick and paint, which paint into an off-screen image the size of the
 * canvas and read single pixels back. Colours are compared without alpha.
 */
public class ScreenTest extends GameTest {

    @Test
    public void afterTheDeathAnimationEveryoneGoesBackToTheStart()
    {
        Hugo ad = enemy("ad");
        ticks(2 * ad.spawnSprite.frames);
        // Once the spawn has played out, putting the enemy on the player kills the player on the
        // next tick.
        ad.setPositionXY(player.getPos()[0], player.getPos()[1]);
        ticks(1);
        assertEquals(1024, player.getState());
        // The restart comes when frameTick shifted right by one reaches the death strip's 8
        // frames. The test expects it on the 16th tick after the kill.
        ticks(2 * player.deadSprite.frames - 1);
        assertEquals(1024, player.getState());
        ticks(1);
        assertEquals(Hugo.FLAG_STOP, player.getState());
        assertArrayEquals(player.startPos, player.getPos());
        for(int i = 0; i < screen.enemies.size(); i++)
        {
            Hugo enemy = (Hugo)screen.enemies.elementAt(i);
            assertArrayEquals(enemy.startPos, enemy.getPos());
            // restorePosition also returns each enemy's targetPos to its start.
            assertArrayEquals(enemy.startPos, enemy.targetPos);
        }
    }

    @Test
    public void paintDrawsTilesThenSpritesRelativeToTheCamera()
    {
        screen.enemies.removeAllElements();
        player.setPixelPosition(400, BOTTOM);
        ticks(1);
        int width = screen.getWidth();
        // On the 240-pixel headless device, the camera puts x 400 at the screen centre (400 -
        // 120), unless that would show past the map's right edge.
        assertEquals(Math.min(400 - width / 2, level.columns * Level.TILE - width), level.cameraPos[0]);
        int x = 400 - level.cameraPos[0];
        int y = BOTTOM - level.cameraPos[1];
        Image image = Image.createImage(width, screen.getHeight());
        screen.paint(image.getGraphics());
        // BOTTOM is the last pixel row above the bottom floor tiles, so 5 pixels lower lies in the
        // floor. 5 pixels higher lies inside the player sprite.
        assertEquals(HugoBDF3.FLOOR_COLOUR, colour(image, x, y + 5));
        assertEquals(0xFFFFFF, colour(image, x, y - 5));
        GameSettings.hideSprites = true;
        try
        {
            screen.paint(image.getGraphics());
            assertEquals(HugoBDF3.SKY_COLOUR, colour(image, x, y - 5));
        }
        finally
        {
            GameSettings.hideSprites = false;
        }
        // The state is set directly, without setState, to check the colour drawn for it.
        player.state = 64;
        screen.paint(image.getGraphics());
        assertEquals(0xFF0000, colour(image, x, y - 5));
    }

    @Test
    public void anEnemyIsHiddenWhileItCannotAct()
    {
        Hugo as = enemy("as");
        int x = pixelX(as) - level.cameraPos[0];
        int y = pixelY(as) - 5 - level.cameraPos[1];
        Image image = Image.createImage(screen.getWidth(), screen.getHeight());
        screen.paint(image.getGraphics());
        assertEquals(0xDA70D6, colour(image, x, y));
        // With canAct cleared, render draws nothing for this enemy, so the sky shows through at
        // the same pixel.
        as.canAct = false;
        screen.paint(image.getGraphics());
        assertEquals(HugoBDF3.SKY_COLOUR, colour(image, x, y));
    }

    private static int colour(Image image, int x, int y)
    {
        int rgb[] = new int[1];
        // getRGB returns ARGB, and the mask drops alpha so the value matches the 24-bit colour
        // constants.
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
