/*
 * Settings read by the game objects.
 */
public class GameSettings {

    /**
     * When true, Hugo.render draws nothing; the tiles are still drawn.
     */
    public static boolean hideSprites = false;
}
