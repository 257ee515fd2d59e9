/*
 * Models one moving game object, either the keyboard-driven player (action 1) or an enemy type (an
 * action with bit 0x80 set), with its fixed-point position, gravity, climbing, movement choice,
 * animation state and drawing. create maps the type through setAction and places it with
 * setPixelPosition. loadAction or tryLoadAction must then fill the sprites, since update and
 * render do nothing until loaded is true. Each tick, update runs updateHugo, which reads keys from
 * HugoBDF3, or an enemy routine chosen by command, and then tryAttack. Every animation change
 * passes through setState, and render picks sprite and frame from state and frameTick.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Serves both the player and the enemies; which code paths run depends only on the action value
 * and on whether its 0x80 bit is set.
 */
public class Hugo {

    /**
     * Player box size in pixels, used for the draw box, lvl.blocksMove and the fallback rectangle;
     * loadActionSprites replaces both values for enemies.
     */
    public static final int DEFAULT_HEIGHT = 19;
    public static final int DEFAULT_WIDTH = 10;

    /**
     * Tick counts loaded into timer: setState uses SHORT_TIMER on entering states 16 and 32 and
     * LONG_TIMER on entering 64, and update counts timer down once per tick in states 32 and 64.
     */
    public static final int SHORT_TIMER = 100;
    public static final int LONG_TIMER = 120;

    /**
     * The same factors that loadActionSprites applies to the walk sprite size, as n * 224 >> 8 and
     * n * 208 >> 8.
     */
    public static final int SCALE_Y = 208;
    public static final int SCALE_X = 224;

    public static final int STATE_NONE = 0;

    /**
     * Equal to the state code that horizontalMove and updateWander pass to setState for a step to
     * the left.
     */
    public static final int STATE_WALK_LEFT = 1;

    //actions
    public static final int ACTION_STAND = 128;
    /**
     * The command that makes update run updateLadder; ACTION_MODE gives it to rows 8 and 9.
     */
    public static final int COMMAND_LADDER = ACTION_STAND;

    public static final int ACTION_LEFT = 129;
    public static final int ACTION_RIGHT = 130;
    public static final int ACTION_JUMP = 131;
    public static final int ACTION_CLIMB = 132;

    public static final int ACTION_WHIP = 133;

    public static final int ACTION_FALL = 134;
    public static final int ACTION_LAND = 135;
    public static final int ACTION_AS = 136;


    public static final int ACTION_AD = 137;
    public static final int ACTION_HIT = 138;
    public static final int ACTION_AA = 139;



    /**
     * Every enemy type code carries bit 0x80. The code tests that bit to tell an enemy type from
     * the player (action 1), and uses action & 0x7f as a row index into the tables below.
     */
    public static final int ENEMY_BIT = 128;
    /**
     * The command that makes update run updateWander; ACTION_MODE gives it to row 11.
     */
    public static final int COMMAND_WANDER = 129;
    public static final int ACTION_JUMP_ALT = 130;
    // action an enemy type is turned into when it is set
    public static final int[] ACTION_SPRITE_INDEX =
    {
        ACTION_AD, ACTION_AA, ACTION_AS, ACTION_AS, ACTION_AS, ACTION_AA, ACTION_AS, ACTION_AS, ACTION_AS, ACTION_AD, ACTION_AS,
        ACTION_AA
    };

    /**
     * Name prefixes that loadActionSprites joins with "Blue", "Move", "Red" or "Spawn".
     * ACTION_SPRITE_INDEX holds only ACTION_AD, ACTION_AA and ACTION_AS, whose low seven
     * bits are 9, 11 and 8. An action set through setAction with bit 0x80 therefore always indexes
     * row 8, 9 or 11 of this table and the ones below, and those are the rows with non-empty
     * prefixes.
     */
    public static final String[] ACTION_SPRITE_NAME =
    {
        "", "", "", "", "", "", "", "", "as", "ad", "", "aa"
    };

    /**
     * The command that setAction gives each row. COMMAND_LADDER makes update run updateLadder
     * and COMMAND_WANDER makes it run updateWander; rows 8 and 9 get the first and row 11 the
     * second.
     */
    public static final int[] ACTION_MODE =
    {
        COMMAND_LADDER, COMMAND_WANDER, COMMAND_LADDER, COMMAND_LADDER, COMMAND_LADDER, COMMAND_WANDER, COMMAND_LADDER, COMMAND_LADDER, COMMAND_LADDER, COMMAND_LADDER,
        COMMAND_LADDER, COMMAND_WANDER
    };
    // per type: animation frame offsets and counts; column 6 is the speed
    public static final int[][] ACTION_TABLE =
    {
        {
            -1, 0, -1, 0, 3, 2, 2
        },
        {
            -1, 0, -1, 0, 1, 2, 2
        },
        {
            0, 0, 0, 0, 1, 0, 2
        },
        {
            6, 0, -1, 6, 6, 6, 2
        },
        {
            3, 0, -1, 3, 3, 2, 2
        },
        {
            -1, 0, -1, 0, 6, 6, 2
        },
        {
            6, 0, -1, 6, 6, 6, 2
        },
        {
            6, 0, -1, 6, 6, 6, 2
        },
        {
            3, 0, -1, 3, 3, 2, 2
        },
        {
            -1, 0, -1, 0, 2, 2, 2
        },
        {
            10, 0, -1, 10, 10, 6, 2
        },
        {
            -1, 0, -1, 0, 2, 2, 2
        }
    };

    /**
     * SpriteBank ids that gate loadActionSprites, needsLoad and tryLoadAction. A value of -1 marks
     * rows with no bank, and getActionId also returns -1 for the player.
     */
    public static final int[] ACTION_SPRITE_ID =
    {
        -1, -1, -1, -1, -1, -1, -1, -1, 4, 3, -1, 5
    };
    //action flags
    public static final int FLAG_STOP = 0x8000;
    /**
     * The state codes used by setState, update and both render methods (1, 2, 4 up to 4096) are
     * these same powers of two written as literals, with FLAG_STOP (0x8000) as the idle state.
     */
    public static final int FLAG_BIT_0 = 0x1;
    public static final int FLAG_BIT_1 = 0x2;
    public static final int FLAG_BIT_2 = 0x4;
    public static final int FLAG_BIT_3 = 0x8;
    public static final int FLAG_BIT_4 = 0x10;
    public static final int FLAG_BIT_5 = 0x20;
    public static final int FLAG_BIT_6 = 0x40;
    public static final int FLAG_BIT_7 = 0x80;
    public static final int FLAG_BIT_8 = 0x100;
    public static final int FLAG_BIT_9 = 0x200;
    public static final int FLAG_BIT_10 = 0x400;
    public static final int FLAG_BIT_11 = 0x800;
    public static final int FLAG_BIT_12 = 0x1000;

    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;

    // sine table, 128 steps per turn, amplitude 255
    public static final int[] SIN_TABLE =
    {
        0, 12, 25, 37, 49, 62, 74, 86, 97, 109, 120, 131, 142, 152, 162, 171, 181, 189, 197,
        205, 212, 219, 225, 231, 236, 241, 244, 248, 251, 253, 254, 255, 255, 255, 254, 253, 251, 248, 244, 241,
        236, 231, 225, 219, 212, 205, 197, 189, 181, 171, 162, 152, 142, 131, 120, 109, 97, 86, 74, 62, 49, 37, 25,
        12, 0, -12, -25, -37, -49, -62, -74, -86, -97, -109, -120, -131, -142, -152, -162, -171, -181, -189, -197,
        -205, -212, -219, -225, -231, -236, -241, -244, -248, -251, -253, -254, -255, -255, -255, -254, -253, -251,
        -248, -244, -241, -236, -231, -225, -219, -212, -205, -197, -189, -181, -171, -162, -152, -142, -131, -120,
        -109, -97, -86, -74, -62, -49, -37, -25, -12
    };
    /**
     * Member Variables
     */
    
    public int action;
    /**
     * Holds COMMAND_LADDER or COMMAND_WANDER, copied from ACTION_MODE by setAction. update picks
     * updateLadder or updateWander from it; any other value leaves an enemy in place apart from
     * tryAttack.
     */
    public int command;
    public int priority;
    /**
     * update and render skip an enemy while this is false. setState only accepts 2048 or 4096
     * while it is false, and 2048 sets it back to true.
     */
    public boolean canAct;
    /**
     * Set while the object is attached to an 'H' column. clampToGround skips gravity while it is
     * true, and setState refuses FLAG_STOP, so the climb animation stays.
     */
    public boolean grabbing = false;
    /**
     * The grabbing value that updateLadder recorded on the previous tick, before that tick's
     * moves; it lets a direction be chosen again right after letting go.
     */
    public boolean wasGrabbing;
    /**
     * Set by updateLadder when the object touches an 'H' tile without holding it, judged from
     * hitLeft and hitBelow as they stood before this tick's wall check.
     */
    public boolean blocked;
    /**
     * Set by updateFall once vertical speed passes 128 (half a pixel per tick) and cleared on
     * landing. While it is set, setState ignores states 1 and 2 and updateLadder calls
     * chooseDirection every tick.
     */
    public boolean fastFall = false;
    /**
     * Set by horizontalMove and climbVertical, and cleared at the start of each player tick. If it
     * is still false at the end of a tick, nothing moved, and the object is sent to FLAG_STOP.
     */
    public boolean stepped = false;

    /**
     * 0 none, 1 left, 2 right, 3 up, 4 down, as updateLadder acts on it.
     */
    public int moveDir;
    /**
     * 1 left, 2 right, 3 up, 4 down. It decides sprite mirroring, the adjustedPosition offset and
     * which way snapToLadder climbs.
     */
    public int facing;
    /**
     * Passed as speed << 8 to the move helpers, which halve it, so a speed of 3 moves 1.5 pixels
     * per tick. setAction replaces it with ACTION_TABLE column 6.
     */
    public int speed = 3;
    /**
     * Angle index for updateWander, 128 steps per circle. It is always read through & 127, so
     * negative values wrap.
     */
    public int heading;
    /**
     * When true, updateWander steps heading down instead of up; it flips each time the circle is
     * re-centred at a quarter point.
     */
    public boolean turning;
    /**
     * Centre of the circle that updateWander moves around; the position setters reset it to the
     * new position.
     */
    public int[] targetPos = new int[2];
    /**
     * Spawn point saved by setPixelPosition and returned to by restorePosition.
     */
    public int[] startPos = new int[2];
    /**
     * Position at the start of the tick, saved by update; updateFall compares it with pos to see
     * whether a tile boundary was crossed.
     */
    public int[] prevPos = new int[2];
    /**
     * Fixed point 8.8. pos >> 8 is the pixel point at the bottom centre of the object, as the red
     * fallback box in renderNormal shows.
     */
    public int[] pos = new int[2];
    /**
     * Pixel position minus the camera, rebuilt on every render call.
     */
    public int[] screenPos = new int[2];
    /**
     * Tile coordinates filled by lvl.toTile. The wall, ledge and ladder checks read them, so
     * toTile has to run before those checks.
     */
    public int[] tilePos = new int[2];
    /**
     * Animation counter. It also times the whip, landing and spawn states, which end after a
     * multiple of their frame counts.
     */
    public int frameTick;
    /**
     * Fixed-point units per tick. velocity[1] gains 128 from gravity on every tick the object is
     * not holding on.
     */
    public int[] velocity = new int[2];
    /**
     * Multiplier over 256, applied to velocity[0] on ground contact in states 32 and 64; 232/256
     * keeps about 91 percent of the speed per tick.
     */
    public int friction = 232;
    public boolean wasHit;
    public boolean moved;
    /**
     * Set when state 64 runs out. It makes the move helpers a quarter faster, makes renderAction
     * use the red sprite, and makes updateWander chase and re-centre on every draw.
     * restorePosition clears it.
     */
    public boolean hurried;
    /**
     * Countdown for states 32 and 64; renderAction also reads it for the blink at the end of state
     * 32.
     */
    public int timer;
    public boolean hitLeft = false;
    public boolean hitBelow = false;
    /**
     * Pixel x from lvl.wallEdge for an 'H' tile in the object's own row. It keeps its last value
     * when no such tile is found.
     */
    public int leftWallX;
    /**
     * Same as leftWallX, for the row below. The upward grab copies leftWallX here so that a later
     * down move matches the same column.
     */
    public int belowWallX;
    public int height = DEFAULT_HEIGHT;
    public int width = DEFAULT_WIDTH;
    /**
     * One power-of-two code. Change it through setState, which enforces the transition rules.
     */
    public int state;
    /**
     * True once the sprite fields are filled; update and render do nothing until then.
     */
    public boolean loaded;
    public Sprite walkSprite;
    public Sprite climbSprite;
    public Sprite redSprite, blueSprite;
    public Sprite deadSprite;
    public Sprite fallSprite, landSprite;
    public Sprite whipSprite, pWhipSprite, whiplashSprite;
    public Sprite spawnSprite;
    /**
     * Anchor offsets passed to Sprite.draw, derived from the sprite sizes at load time.
     */
    public int[] walkOrigin = new int[2];
    public int[] climbOrigin = new int[2];
    public int[] redOrigin = new int[2];
    public int[] blueOrigin = new int[2];
    public int[] deadOrigin = new int[2];
    public int[] fallOrigin = new int[2];
    public int[] landOrigin = new int[2];
    public int[] whipOrigin = new int[2];
    public int[] pWhipOrigin = new int[2];
    public int[] whiplashOrigin = new int[2];
    public int[] spawnOrigin = new int[2];
    /**
     * Member Methods
     */
    
    public void reset()
    {
        // Dropping loaded makes update and render skip this object until loadAction or
        // loadHugoSprites runs again. The origin arrays and the width and height keep their old
        // values.
        loaded = false;
        walkSprite = null;
        climbSprite = null;
        redSprite = null;
        blueSprite = null;
        deadSprite = null;
        fallSprite = null;
        landSprite = null;
        whipSprite = null;
        pWhipSprite = null;
        whiplashSprite = null;
        spawnSprite = null;
    }
    /**
     * Maps an enemy type code to its sprite row and sets command, speed and heading from the
     * tables. Example: setAction(130) reads ACTION_SPRITE_INDEX[2] = ACTION_AS (136) and stores
     * 136; row 8 then gives command ACTION_MODE[8] = COMMAND_LADDER and speed ACTION_TABLE[8][6] =
     * 2. Mapped codes map to themselves (136 to 8 to 136), so a repeated call changes nothing. A
     * code without bit 0x80, such as 1 for the player, is stored unchanged. The low seven bits
     * must be below 12, or the lookup throws.
     */
    public void setAction(int action)
    {
        if((action & ENEMY_BIT) == ENEMY_BIT)
        {
            action = ACTION_SPRITE_INDEX[action & 0x7f];
        }
        this.action = action;

        // This test runs on the mapped value, which always keeps bit 0x80, so every enemy code
        // reaches this block.
        if((action & ENEMY_BIT) == ENEMY_BIT)
        {
            moveDir = 0;
            setCommand(ACTION_MODE[action & 0x7f]);
            speed = ACTION_TABLE[action & 0x7f][6];
            heading = 0;
        }
    }

    public void setCommand(int command)
    {
        this.command = command;
    }

    /**
     * Copies the caller's fixed-point values into pos, so later changes to that array do not move
     * the object.
     */
    public void setPosition(int pos[])
    {
        this.pos[0] = pos[0];
        this.pos[1] = pos[1];
        targetPos[0] = pos[0];
        targetPos[1] = pos[1];
    }

    /**
     * Takes fixed-point values, unlike setPixelPosition.
     */
    public void setPositionXY(int x,int y)
    {
        pos[0] = x;
        pos[1] = y;
        targetPos[0] = pos[0];
        targetPos[1] = pos[1];
    }

    /**
     * Converts pixels to fixed point and records the spawn point for restorePosition.
     */
    public void setPixelPosition(int x,int y)
    {
        pos[0] = x << 8;
        pos[1] = y << 8;
        startPos[0] = pos[0];
        startPos[1] = pos[1];
        targetPos[0] = pos[0];
        targetPos[1] = pos[1];
        // The start facing depends only on x: 115 or more gives facing 1 (left), 114 or less gives
        // facing 2 (right).
        if(x > 114)
        {
            facing = 1;
        }
        else
        {
            facing = 2;
        }
    }

    public void setVelocityX(int x)
    {
        velocity[0] = x;
    }

    /**
     * Returns the object to its spawn point, clears climbing, movement and hurry, and leaves it
     * enabled and idle.
     */
    public void restorePosition()
    {
        pos[0] = startPos[0];
        pos[1] = startPos[1];
        targetPos[0] = pos[0];
        targetPos[1] = pos[1];
        grabbing = false;
        wasGrabbing = false;
        blocked = false;
        canAct = true;
        // Assigned directly rather than through setState, so this also leaves the dead state 1024
        // and works while grabbing, two cases setState would refuse.
        state = FLAG_STOP;
        facing = 0;
        moveDir = 0;
        hurried = false;
        heading = 0;
    }

    /**
     * Returns the live array, not a copy; chooseDirection and updateWander read the other object's
     * position through it.
     */
    public int[] getPos()
    {
        return pos;
    }

    /**
     * Writes this object's position into the caller's array, moved ahead along facing; facing 0
     * leaves the plain copy.
     */
    public void adjustedPosition(int position[]) 
	{
        copyPosition(position);

        switch(facing)
        {
        case 1: //left
            // 20 pixels ahead to the left or right, 15 up and 5 down, in 8.8 fixed point.
            position[0] -= 20 << 8; 
            break;

        case 2: //right
            position[0] += 20 << 8; 
            break;


        case 3: //up
            position[1] -= 15 << 8;
            break;

        case 4: //down
            position[1] += 5 << 8;
            break;
            
        default:
            break;
        }
    }

    /**
     * Copies only into arrays of length exactly 2; any other array is left untouched.
     */
    public void copyPosition(int position[])
    {
        if(position.length == 2)
        {
            position[0] = pos[0];
            position[1] = pos[1];
        }
    }

    public int getState()
    {
        return state;
    }

    public int getFrameTick()
    {
        return frameTick;
    }

    /**
     * Fills drawPos with a pixel point and origin with a half size. tryAttack uses the result as
     * contact boxes, and updateWander uses it as the box passed to lvl.moveTowards. Enemies always
     * get the base box; the player gets a wider box in the late whip frames.
     */
    public void computeDrawPos(int drawPos[],int origin[])
    {
        if((action & ENEMY_BIT) == ENEMY_BIT)
        {
            computeBasePos(drawPos,origin);
        }
        else
        if(state == 16 && frameTick > 5)
        {
            // From the sixth whip tick on, the box takes the half width of whichever whip sprite
            // is drawn, powered or not.
            if(!Level.whipPowered)
            {
                origin[0] = whipSprite.width >> 1;
            }
            else
            {
                origin[0] = pWhipSprite.width >> 1;
            }
            origin[1] = height >> 1;
            drawPos[1] = (pos[1] >> 8) - origin[1];
            if(facing == 1)
            {
                // Example: a walk sprite 20 wide (walkOrigin 10), a whip sprite 60 wide (origin
                // 30) and pixel x 100. Facing 1 gives 100 + 10 - 30 = 80 and facing 2 gives 100 -
                // 10 + 30 = 120, so drawPos x moves 20 pixels toward the facing side.
                drawPos[0] = (pos[0] >> 8) + walkOrigin[0] - origin[0];
            }                
            else
            {
                drawPos[0] = (pos[0] >> 8) - walkOrigin[0] + origin[0];
            }
        }
        else
        {
            computeBasePos(drawPos,origin);
        }
    }

    /**
     * Example with the default 10 by 19 size at pixel (100, 200): origin becomes (5, 9) and
     * drawPos becomes (100, 191), half the height above pos.
     */
    public void computeBasePos(int drawPos[],int origin[])
    {
        origin[0] = width >> 1;
        origin[1] = height >> 1;
        drawPos[0] = pos[0] >> 8;
        drawPos[1] = (pos[1] >> 8) - origin[1];
    }

    /**
     * Returns whether the sprite fields are now filled. Enemies go through loadActionSprites,
     * which fails while their bank is not loaded. The player always succeeds, and any other action
     * returns false.
     */
    public boolean loadAction()
    {
        if((action & ENEMY_BIT) == ENEMY_BIT)
        {
            return loadActionSprites(action & 0x7f);
        }
        if(action == 1)
        {
            loadHugoSprites();
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * True only for an enemy whose SpriteBank id is not loaded yet.
     */
    public boolean needsLoad()
    {
        if((action & ENEMY_BIT) == ENEMY_BIT)
        {
            int index = action & 0x7f;
            if(index < ACTION_SPRITE_ID.length)
            {
                if(!SpriteBank.isLoaded(ACTION_SPRITE_ID[index]))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks SpriteBank to load the bank, and returns true only if the id was missing and is loaded
     * after this call. An id that was already loaded also returns false, which needsLoad tells
     * apart from a failed load. The sprite fields are not filled here; loadAction still has to
     * run.
     */
    public boolean tryLoadAction()
    {
        if((action & ENEMY_BIT) == ENEMY_BIT)
        {
            int index = action & 0x7f;
            if(index < ACTION_SPRITE_ID.length)
            {
                if(!SpriteBank.isLoaded(ACTION_SPRITE_ID[index]))
                {
                    SpriteBank.load(ACTION_SPRITE_ID[index]);
                    if(SpriteBank.isLoaded(ACTION_SPRITE_ID[index]))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The enemy's SpriteBank id, or -1 for the player.
     */
    public int getActionId()
    {
        if((action & ENEMY_BIT) == ENEMY_BIT)
        {
            return ACTION_SPRITE_ID[action & 0x7f];
        }
        else
        {
            return -1;
        }
    }

    /**
     * Fills the four enemy sprites only when their bank is loaded, each anchored at the bottom
     * centre (half width, full height). Otherwise nothing changes, loaded stays as it was, and the
     * result is false.
     */
    public boolean loadActionSprites(int id)
    {
        if(id < ACTION_SPRITE_ID.length)
        {
            if(SpriteBank.isLoaded(ACTION_SPRITE_ID[id]))
            {
                blueSprite = SpriteBank.getSprite(ACTION_SPRITE_NAME[id] + "Blue");
                blueOrigin[0] = blueSprite.width >> 1;
                blueOrigin[1] = blueSprite.height;
                walkSprite = SpriteBank.getSprite(ACTION_SPRITE_NAME[id] + "Move");
                walkOrigin[0] = walkSprite.width >> 1;
                walkOrigin[1] = walkSprite.height;
                redSprite = SpriteBank.getSprite(ACTION_SPRITE_NAME[id] + "Red");
                redOrigin[0] = redSprite.width >> 1;
                redOrigin[1] = redSprite.height;
                spawnSprite = SpriteBank.getSprite(ACTION_SPRITE_NAME[id] + "Spawn");
                spawnOrigin[0] = spawnSprite.width >> 1;
                spawnOrigin[1] = spawnSprite.height;
                // The box is smaller than the picture. Example: a walk sprite 32 by 32 gives width
                // 32 * 224 >> 8 = 28 and height 32 * 208 >> 8 = 26.
                width = (walkSprite.width * SCALE_X) >> 8;
                height = (walkSprite.height * SCALE_Y) >> 8;
                loaded = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches the eight player sprites without checking SpriteBank.isLoaded first. width and
     * height keep their 10 by 19 defaults.
     */
    public void loadHugoSprites()
    {
        walkSprite = SpriteBank.getSprite("HugoWalk");
        walkOrigin[0] = walkSprite.width >> 1;
        walkOrigin[1] = walkSprite.height;

        climbSprite = SpriteBank.getSprite("HugoClimb");
        climbOrigin[0] = climbSprite.width >> 1;
        climbOrigin[1] = climbSprite.height;

        deadSprite = SpriteBank.getSprite("HugoDead");
        deadOrigin[0] = deadSprite.width >> 1;
        deadOrigin[1] = deadSprite.height;

        fallSprite = SpriteBank.getSprite("HugoFall");
        fallOrigin[0] = fallSprite.width >> 1;
        fallOrigin[1] = fallSprite.height;

        landSprite = SpriteBank.getSprite("HugoLand");
        landOrigin[0] = landSprite.width >> 1;
        landOrigin[1] = landSprite.height;

        whipSprite = SpriteBank.getSprite("HugoWhip");
        whipOrigin[0] = whipSprite.width >> 1;
        whipOrigin[1] = whipSprite.height;

        pWhipSprite = SpriteBank.getSprite("HugoPWhip");
        pWhipOrigin[0] = pWhipSprite.width >> 1;
        pWhipOrigin[1] = pWhipSprite.height;

        whiplashSprite = SpriteBank.getSprite("HugoWhiplash");
        whiplashOrigin[0] = whiplashSprite.width >> 1;
        // The only origin centred vertically; the other player sprites are anchored at the bottom.
        whiplashOrigin[1] = whiplashSprite.height >> 1;

        loaded = true;
    }
    /**
     * Looks for 'H' tiles in the object's column and in the column to its left. hitLeft and
     * leftWallX come from the object's own row, and hitBelow and belowWallX from the row below.
     * The object's own column wins over its left neighbour, and lvl.wallEdge always gets the
     * column just right of the 'H' tile found. Both flags are cleared first so no stale contact
     * survives. tilePos must be current.
     */
    private boolean checkWallContact(Level lvl)
    {
        hitLeft = false;

        char cur = lvl.tileAt(tilePos[0],tilePos[1]);
        char leftTile = lvl.tileAt(tilePos[0] - 1,tilePos[1]);
        if(cur == 'H')
        {
            leftWallX = lvl.wallEdge(tilePos[0] + 1);
            hitLeft = true;
        }
        else
        if(leftTile == 'H')
        {
            leftWallX = lvl.wallEdge(tilePos[0]);
            hitLeft = true;
        }

        hitBelow = false;
        cur = lvl.tileAt(tilePos[0],tilePos[1] + 1);
        leftTile = lvl.tileAt(tilePos[0] - 1,tilePos[1] + 1);
        if(cur == 'H')
        {
            belowWallX = lvl.wallEdge(tilePos[0] + 1);
            hitBelow = true;
        }
        else
        if(leftTile == 'H')
        {
            belowWallX = lvl.wallEdge(tilePos[0]);
            hitBelow = true;
        }
        return hitBelow || hitLeft;
    }

    /**
     * Ends a fall and keeps fastFall and the landing and falling states in step with vertical
     * speed. Returns true when the object met a floor or was blocked this tick.
     */
    private boolean updateFall(Level lvl)
    {
        boolean fall = false;
        int floorY;
        // The floor test applies only when the object moved into another tile, lvl.floorLimit
        // finds a pixel y, and the object was not already below that y at the start of the tick.
        // The floorY <<= 8 inside the condition runs only after the earlier tests pass, and it
        // turns floorY into fixed point for pos[1] = floorY.
        if(lvl.tileIndex(prevPos) != lvl.tileIndex(pos) && (floorY = lvl.floorLimit(pos[0],prevPos[1])) != -1 && prevPos[1] <= (floorY <<= 8))
        {
            // A landing after a fast fall plays state 256, except in states 32 and 64, which keep
            // their own animation.
            if(fastFall)
            {
                if(state != 32 && state != 64)
                {
                    setState(256);
                }
                fastFall = false;
            }
            velocity[1] = 0;
            pos[1] = floorY;
            fall = true;
        }
        // Second stop, from lvl.blocksMove with this object's size. This path zeroes the speed but
        // leaves pos[1] where it is.
        if(velocity[1] != 0 && lvl.blocksMove(pos,prevPos,height,width))
        {
            if(fastFall)
            {
                if(state != 32 && state != 64)
                {
                    setState(256);
                }
                fastFall = false;
            }
            velocity[1] = 0;
            fall = true;
        }
        // Checked after both stops, which zero velocity[1], so it fires only while the object is
        // still falling. From rest, gravity brings speed to 256 on the second tick of free fall,
        // which sets fastFall and state 512.
        if(Math.abs(velocity[1]) > 128)
        {
            fastFall = true;
            if(state != 32 && state != 64)
            {
                setState(512);
            }
        }
        return fall;
    }

    /**
     * Called while grabbing, when the player presses left or right or an enemy's moveDir is 1 or
     * 2. It keeps climbing in the facing direction and lets go on a '=' tile.
     */
    private void snapToLadder(Level level)
    {
        if(facing == 3)
        {
            // cur is read before the climb step, so it is the tile the object was in when this
            // step began.
            level.toTile(pos,tilePos);
            char cur = level.tileAt(tilePos[0],tilePos[1]);
            climbVertical(-(speed << 8));
            if(cur == '=')
            {
                int groundY = level.groundRow(tilePos[0],tilePos[1]);
                // Only the player is let go in this upward branch. Once the ground row from
                // lvl.groundRow is at or below the new pixel y, y snaps onto it, prevPos matches
                // so updateFall sees no drop, and gravity restarts from zero.
                if(action == 1 && groundY >= pos[1] >> 8)
                {
                    pos[1] = groundY << 8;
                    prevPos[1] = pos[1];
                    grabbing = false;
                    velocity[1] = 0;
                }
            }
        }
        if(facing == 4)
        {
            level.toTile(pos,tilePos);
            // The ground row of the tile below is taken before the step. Once the object passes it
            // (groundY << 8 < pos[1]), y snaps back onto that row and the grab ends.
            int groundY = level.groundRow(tilePos[0],tilePos[1] + 1);
            climbVertical(speed << 8);
            if(level.tileAt(tilePos[0],tilePos[1] + 1) == '=' && groundY << 8 < pos[1])
            {
                pos[1] = groundY << 8;
                prevPos[1] = pos[1];
                grabbing = false;
                velocity[1] = 0;
            }
        }
    }

    /**
     * True when the tile diagonally below on the chosen side is 'H' or '='. chooseDirection and
     * updateLadder keep walking that way only while it holds; otherwise the object turns.
     */
    private boolean checkLedge(Level lvl, boolean left)
    {
        boolean hasLedge = false;
        char tile;
        if(left)
        {
            tile = lvl.tileAt(tilePos[0] - 1,tilePos[1] + 1);
        }
        else
        {
            tile = lvl.tileAt(tilePos[0] + 1,tilePos[1] + 1);
        }
        if(tile == 'H' || tile == '=')
        {
            hasLedge = true;
        }
        return hasLedge;
    }

    /**
     * True when any of the four side tiles, in the object's row or in the row below, is '='.
     * chooseDirection starts a climb only when it is.
     */
    private boolean checkFloorNearby(Level lvl)
    {
        boolean havePath = false;
        char tiles[] = new char[4];
        tiles[0] = lvl.tileAt(tilePos[0] - 1,tilePos[1] + 1);
        tiles[1] = lvl.tileAt(tilePos[0] + 1,tilePos[1] + 1);
        tiles[2] = lvl.tileAt(tilePos[0] - 1,tilePos[1]);
        tiles[3] = lvl.tileAt(tilePos[0] + 1,tilePos[1]);
        if(tiles[0] == '=' || tiles[1] == '=' || tiles[2] == '=' || tiles[3] == '=')
        {
            havePath = true;
        }
        return havePath;
    }

    private void chooseDirection(Level lvl,Hugo h)
    {
        boolean samePlane = false;
        int dh,dv;
        if(h != null)
        {
            int otherPos[] = h.getPos();
            // Pixel distance to the other object. The subtraction happens before the shift,
            // because - binds tighter than >>. The two count as on the same plane when
            // lvl.tileIndex puts them in the same tile.
            dh = (otherPos[0] - pos[0] >> 8);
            dv = (otherPos[1] - pos[1] >> 8);
            if(lvl.tileIndex(otherPos) == lvl.tileIndex(pos))
            {
                samePlane = true;
            }
        }
        else
        {
            // Without another object the direction is random. Java's % keeps the sign of the
            // dividend, so a negative draw gives -3 to -1 and a non-negative draw gives -1 to 1.
            dh = HugoBDF3.random.nextInt() % 3 - 1;
            dv = HugoBDF3.random.nextInt() % 3 - 1;
        }
        // The first branch picks left or right, and applies unless the object stands free beside
        // an 'H' tile and has a climb animation. checkWallContact sits after the fastFall and
        // grabbing tests, so it refreshes the wall fields only when neither holds. Of the rows
        // setAction can reach, only row 8 has a climb count in ACTION_TABLE column 0, so only that
        // type can get moveDir 3 or 4.
        if(fastFall || grabbing || !checkWallContact(lvl) || blocked || ACTION_TABLE[action & 0x7f][0] == -1)
        {
            if(fastFall || ACTION_TABLE[action & 0x7f][0] == -1 || samePlane || !grabbing && (moveDir != 1 || moveDir != 2))
            {
                // Heads toward the other object when ground continues on that side, and the other
                // way otherwise; a dh of 0 counts as right. Example: dh = -5 with no ledge
                // down-left gives moveDir 2.
                if(dh < 0)
                {
                    if(checkLedge(lvl,true))
                    {
                        moveDir = 1;
                    }
                    else
                    {
                        moveDir = 2;
                    }
                }
                else
                if(checkLedge(lvl,false))
                {
                    moveDir = 2;
                }
                else
                {
                    moveDir = 1;
                }
            }
        } else
        if(hitLeft && dv < 0)
        {
            if(checkFloorNearby(lvl))
            {
                moveDir = 3;
            }
        }
        else
        if(hitBelow && dv > 0 && checkFloorNearby(lvl))
        {
            moveDir = 4;
        }
    }

    /**
     * Builds both contact boxes with computeDrawPos and lets lvl.canGrab decide whether they meet.
     * On a hit, lvl.grab receives this object first and the other second. A null other returns
     * false.
     */
    private boolean tryAttack(Level lvl,Hugo other)
    {
        int contactPos[] = {0,0};
        int contactOrigin[] = {0,0};
        int myPos[] = {0,0};
        int myOrigin[] = {0,0};
        if(other != null)
        {
            other.computeDrawPos(contactPos,contactOrigin);
            computeDrawPos(myPos,myOrigin);
            if(lvl.canGrab(contactPos,contactOrigin,myPos,myOrigin))
            {
                lvl.grab(this,other);
                return true;
            }
        }
        return false;
    }

    public void update(Level lvl,Hugo other)
    {
        // Nothing moves until the sprites are loaded, because the update paths read sprite frame
        // counts.
        if(!loaded)
        {
            return;
        }
        moved = false;
        // The start-of-tick position that updateFall compares against.
        prevPos[0] = pos[0];
        prevPos[1] = pos[1];
        if(action == 1)
        {
            updateHugo(lvl);

        }
        else
        if((action & ENEMY_BIT) == ENEMY_BIT && canAct)
        {
            // States 32 and 64 have no steering, only gravity, drift and friction. Friction
            // applies only on ticks when updateFall reports contact. For example, velocity[0] of
            // 512 becomes 464, then 420, and drops to 0 once it is below 64, a quarter pixel.
            if(state == 32 || state == 64)
            {
                frameTick++;
                velocity[1] += 4 << 5;
                pos[0] += velocity[0];
                pos[1] += velocity[1];
                if(updateFall(lvl))
                {
                    velocity[0] = (velocity[0] * friction) >> 8;
                    if(Math.abs(velocity[0]) < 64)
                    {
                        velocity[0] = 0;
                    }
                }
                // State 64 lasts 121 ticks from LONG_TIMER, then passes to state 32 with hurried
                // set. State 32 then lasts 101 ticks from SHORT_TIMER before the object goes idle
                // with moveDir 0, so both enemy routines start afresh.
                timer--;
                if(timer < 0)
                {
                    if(state == 64)
                    {
                        hurried = true;
                        setState(32);
                    }
                    else
                    {
                        moveDir = 0;
                        setState(FLAG_STOP);
                    }
                }
            }
            else
            if(state == 2048)
            {
                // Spawn lasts twice the spawn sprite's frame count in ticks, for example 8 ticks
                // for 4 frames, and then the object goes idle.
                frameTick++;
                if(frameTick >> 1 >= spawnSprite.frames)
                {
                    setState(FLAG_STOP);
                }
            } else
            switch(command)
            {
            // Any other command leaves the object in place. tryAttack below still runs in every
            // enemy branch, including states 32 and 64.
            case COMMAND_LADDER:updateLadder(lvl,other);
                break;
            
            case COMMAND_WANDER:updateWander(lvl,other);
                break;
            }
            tryAttack(lvl,other);
        }
    }

    private void updateHugo(Level lvl)
    {
        // Skipped while lvl.active is false, so the player freezes and clampToGround does not run.
        if(lvl.active)
        {
            // Landing (256) and dead (1024) ignore keys and run for twice landSprite.frames ticks.
            // setState refuses to leave 1024, so the dead state stays despite the FLAG_STOP call.
            if(state == 256 || state == 1024)
            {
                frameTick++;
                if(frameTick >> 1 == landSprite.frames)
                {
                    setState(FLAG_STOP);
                }
            } else
            {
                stepped = false;
                // Holding key 4 freezes all movement; a press of that key starts state 16 below.
                // Keys 1 and 0 walk right and left, and keys 2 and 3 climb up and down.
                if(!HugoBDF3.isKeyDown(4))
                {
                    if(HugoBDF3.isKeyDown(1))
                    {
                        // While grabbing, left or right without up or down keeps climbing in the
                        // facing direction through snapToLadder.
                        if(!grabbing)
                        {
                            horizontalMove(speed << 8);
                            facing = 2;
                        }
                        else
                        if(!HugoBDF3.isKeyDown(2) && !HugoBDF3.isKeyDown(3))
                        {
                            snapToLadder(lvl);
                        }
                    }
                    if(HugoBDF3.isKeyDown(0))
                    {
                        if(!grabbing)
                        {
                            horizontalMove(-(speed << 8));
                            facing = 1;
                        }
                        else
                        if(!HugoBDF3.isKeyDown(2) && !HugoBDF3.isKeyDown(3))
                        {
                            snapToLadder(lvl);
                        }
                    }
                    // No grab starts during a fast fall (state 512).
                    if(state != 512)
                    {
                        if(HugoBDF3.isKeyDown(2))
                        {
                            if(grabbing)
                            {
                                // While already grabbing, the object climbs only when its pixel x
                                // sits exactly on leftWallX, the value the snap below writes into
                                // pos.
                                if(pos[0] >> 8 == leftWallX)
                                {
                                    climbVertical(-(speed << 8));
                                    facing = 3;
                                    grabbing = true;
                                }
                            } else
                            if(hitLeft)
                            {
                                if(pos[0] < leftWallX << 8)
                                {
                                    horizontalMove(speed << 8);
                                }
                                else
                                if(pos[0] > leftWallX << 8)
                                {
                                    horizontalMove(-(speed << 8));
                                }
                                // Steps toward the wall at walking rate, and grabs once half the
                                // pixel gap is within speed. Example: speed 3, x 106, wall 100.
                                // The step moves 1.5 pixels to 104.5 (pixel 104), and (4 >> 1) = 2
                                // <= 3, so x snaps to 100 and the grab starts. belowWallX is
                                // copied so that a later down key matches this column.
                                if(Math.abs((pos[0] >> 8) - leftWallX) >> 1 <= speed)
                                {
                                    facing = 3;
                                    grabbing = true;
                                    pos[0] = leftWallX << 8;
                                    belowWallX = leftWallX;
                                }
                            }
                        }
                        if(HugoBDF3.isKeyDown(3))
                        {
                            if(grabbing)
                            {
                                if(pos[0] >> 8 == belowWallX)
                                {
                                    climbVertical(speed << 8);
                                    facing = 4;
                                    grabbing = true;
                                }
                            } else
                            if(hitBelow)
                            {
                                if(pos[0] < belowWallX << 8)
                                {
                                    horizontalMove(speed << 8);
                                }
                                else
                                if(pos[0] > belowWallX << 8)
                                {
                                    horizontalMove(-(speed << 8));
                                }
                                // Same approach as for climbing up, toward belowWallX; leftWallX
                                // is not copied here.
                                if(Math.abs((pos[0] >> 8) - belowWallX) >> 1 <= speed)
                                {
                                    facing = 4;
                                    grabbing = true;
                                    pos[0] = belowWallX << 8;
                                }
                            }
                        }
                    }
                }
                // Uses isKeyPressed rather than isKeyDown, so one press starts one whip; no whip
                // starts while grabbing or falling fast.
                if(!grabbing && state != 512 && HugoBDF3.isKeyPressed(4))
                {
                    setState(16);
                }
                // stepped still false means nothing moved this tick. The whip advances and ends
                // after twice whipSprite.frames ticks, and any other state returns to idle, which
                // setState refuses while grabbing.
                if(!stepped)
                {
                    if(state == 16)
                    {
                        frameTick++;
                        if(frameTick >> 1 == whipSprite.frames)
                        {
                            setState(FLAG_STOP);
                        }
                    }
                    else
                    {
                        setState(FLAG_STOP);
                    }
                }
            }
            // Gravity, landing and tile coordinates are refreshed after the moves.
            // checkWallContact then sets hitLeft, hitBelow and the wall x values that next tick's
            // up and down keys read.
            clampToGround(lvl);
            checkWallContact(lvl);
        }
    }

    private void clampToGround(Level lvl)
    {
        // A grab ends when the column stops. Climbing up, it ends when the tile left of the
        // object's tile is not 'H'. Climbing down, it ends when the object passes the ground row
        // with no 'H' below-left, where it snaps onto the row, or is above the row with no 'H' to
        // the left.
        if(grabbing)
        {
            lvl.toTile(pos,tilePos);
            if(facing == 3)
            {
                if(lvl.tileAt(tilePos[0] - 1,tilePos[1]) != 'H')
                {
                    // prevPos matches pos, so updateFall measures the drop from here.
                    prevPos[1] = pos[1];
                    grabbing = false;
                    velocity[1] = 0;
                }
            }
            else
            if(facing == 4)
            {
                char leftBelow = lvl.tileAt(tilePos[0] - 1,tilePos[1] + 1);
                char leftHere = lvl.tileAt(tilePos[0] - 1,tilePos[1]);
                int groundY = lvl.groundRow(tilePos[0],tilePos[1]);
                if(leftBelow != 'H' && groundY << 8 < pos[1])
                {
                    pos[1] = groundY << 8;
                    grabbing = false;
                    velocity[1] = 0;
                }
                else
                if(leftHere != 'H' && groundY << 8 > pos[1])
                {
                    grabbing = false;
                    velocity[1] = 0;
                }
            }
        }
        // Free objects gain 128 (half a pixel) of downward speed per tick before moving, and
        // updateFall decides whether they land.
        if(!grabbing)
        {
            velocity[1] += 4 << 5;
            pos[1] += velocity[1];
            updateFall(lvl);
        }
        // tilePos is refreshed last, so the checks that follow this call see the new position.
        lvl.toTile(pos,tilePos);
    }

    private void updateLadder(Level lvl,Hugo other)
    {
        // Uses hitLeft and hitBelow as the previous tick left them; the checkWallContact call just
        // below refreshes them only afterwards.
        if(!hitLeft && !hitBelow || grabbing)
        {
            blocked = false;
        }
        else
        {
            blocked = true;
        }
        lvl.toTile(pos,tilePos);
        boolean touchesColumn = checkWallContact(lvl);
        // A direction is chosen when there is none or while falling fast. It is chosen again when
        // a wall is touched and the object is not blocked or was grabbing, or when the ground ends
        // on the side it walks toward.
        if(moveDir == 0 || fastFall)
        {
            chooseDirection(lvl,other);
        }
        if(touchesColumn && (!blocked || wasGrabbing) && other != null)
        {
            chooseDirection(lvl,other);
        } 
        else
        if(moveDir == 1 && !checkLedge(lvl,true))
        {
            chooseDirection(lvl,other);
        }
        else
        if(moveDir == 2 && !checkLedge(lvl,false))
        {
            chooseDirection(lvl,other);
        }
        // Recorded before this tick's moves, so next tick's test sees whether the object was
        // holding on at this point.
        wasGrabbing = grabbing;
        // These moves mirror the player's keys in updateHugo: 2 and 1 walk or keep climbing, and 3
        // and 4 approach and climb a column.
        if(moveDir == 2)
        {
            if(!grabbing)
            {
                horizontalMove(speed << 8);
                facing = 2;
            }
            else
            {
                snapToLadder(lvl);
            }
        }
        if(moveDir == 1)
        {
            if(!grabbing)
            {
                horizontalMove(-(speed << 8));
                facing = 1;
            }
            else
            {
                snapToLadder(lvl);
            }
        }
        if(moveDir == 3)
        {
            if(grabbing)
            {
                if(pos[0] >> 8 == leftWallX)
                {
                    climbVertical(-(speed << 8));
                    facing = 3;
                    grabbing = true;
                }
            } else
            if(hitLeft)
            {
                if(pos[0] < leftWallX << 8)
                {
                    horizontalMove(speed << 8);
                }
                else
                if(pos[0] > leftWallX << 8)
                {
                    horizontalMove(-(speed << 8));
                }
                if(Math.abs((pos[0] >> 8) - leftWallX) >> 1 <= speed)
                {
                    facing = 3;
                    grabbing = true;
                    pos[0] = leftWallX << 8;
                    belowWallX = leftWallX;
                }
            }
        }
        if(moveDir == 4)
        {
            if(grabbing)
            {
                if(pos[0] >> 8 == belowWallX)
                {
                    climbVertical(speed << 8);
                    facing = 4;
                    grabbing = true;
                }
            } else
            if(hitBelow)
            {
                if(pos[0] < belowWallX << 8)
                {
                    horizontalMove(speed << 8);
                }
                else
                if(pos[0] > belowWallX << 8)
                {
                    horizontalMove(-(speed << 8));
                }
                // Unlike the upward approach, the gap is not halved here, so the grab starts only
                // within speed pixels of belowWallX.
                if(Math.abs((pos[0] >> 8) - belowWallX) <= speed)
                {
                    facing = 4;
                    grabbing = true;
                    pos[0] = belowWallX << 8;
                }
            }
        }
        // With no move this tick the object goes idle, except while grabbing, where setState
        // ignores FLAG_STOP.
        if(!stepped)
        {
            setState(FLAG_STOP);
        }
        clampToGround(lvl);
    }

    private void updateWander(Level lvl,Hugo other)
    {
        int myPos[] = {0,0};
        int myOrigin[] = {0,0};
        // chance is a random byte from 0 to 255. mayTurn is true for draws above 32 or whenever
        // hurried. The object aims at the other object when the draw is above 128 or hurried and
        // other exists; otherwise dh and dv are random.
        int chance = HugoBDF3.random.nextInt();
        chance &= 255;
        boolean mayTurn = false;
        if(chance > 32 || hurried)
        {
            mayTurn = true;
        }
        int dh,dv;
        if(chance <= 128 && !hurried || other == null)
        {
            dh = HugoBDF3.random.nextInt();
            dv = HugoBDF3.random.nextInt();
        }
        else
        {
            int otherPos[] = other.getPos();
            dh = otherPos[0] - pos[0];
            dv = otherPos[1] - pos[1];
        }
        // From idle, bit 7 of the draw picks a vertical or a horizontal circle. The centre is set
        // 15 pixels away, and heading is chosen so that the orbit formula below lands almost
        // exactly on the current position.
        if(state == FLAG_STOP)
        {
            if((chance & 128) == 128)
            {
                targetPos[0] = pos[0];
                if(dv < 0)
                {
                    // Example: dv < 0 puts the centre 3840 above with heading 0. Below, y = centre
                    // + (30 * SIN_TABLE[32] >> 1) = centre + 3825, 15 units from the old y, and x
                    // = centre x + 0.
                    targetPos[1] = pos[1] - (15 << 8);
                    heading = 0;
                }
                else
                {
                    targetPos[1] = pos[1] + (15 << 8);
                    heading = 64;
                }
            }
            else
            {
                targetPos[1] = pos[1];
                if(dh < 0)
                {
                    targetPos[0] = pos[0] - (15 << 8);
                    heading = 32;
                }
                else
                {
                    targetPos[0] = pos[0] + (15 << 8);
                    heading = 96;
                }
            }
        }
        else
        {
            // At each quarter point (heading a multiple of 32), a tick with mayTurn may swing toward
            // the goal. The quadrant (heading & 127) >> 5 names one direction to test. If the goal
            // lies that way, the circle is re-centred 15 pixels off in that direction, heading
            // jumps so the object stays near its spot, and the turn direction flips.
            if(mayTurn && (heading & 31) == 0)
            {
                switch((heading & 127) >> 5)
                {
                case 0:
                {
                    if(dv > 0)
                    {
                        targetPos[0] = pos[0];
                        targetPos[1] = pos[1] + (15 << 8);
                        heading = 64;
                        if(turning)
                        {
                            turning = false;
                        }
                        else
                        {
                            turning = true;
                        }
                    }
                    break;
                }

                case 1:
                {
                    if(dh > 0)
                    {
                        targetPos[0] = pos[0] + (15 << 8);
                        targetPos[1] = pos[1];
                        heading = 96;
                        if(turning)
                        {
                            turning = false;
                        }
                        else
                        {
                            turning = true;
                        }
                    }
                    break;
                }

                case 2:
                {
                    if(dv < 0)
                    {
                        targetPos[0] = pos[0];
                        targetPos[1] = pos[1] - (15 << 8);
                        heading = 0;
                        if(turning)
                        {
                            turning = false;
                        }
                        else
                        {
                            turning = true;
                        }
                    }
                    break;
                }

                case 3:
                {
                    if(dh < 0)
                    {
                        targetPos[0] = pos[0] - (15 << 8);
                        targetPos[1] = pos[1];
                        heading = 32;
                        if(turning)
                        {
                            turning = false;
                        }
                        else
                        {
                            turning = true;
                        }
                    }
                    break;
                }
                }
                // This extra step moves heading off the multiple of 32, so the same quarter point
                // does not fire again on the next tick.
                if(!turning)
                {
                    heading++;
                }
                else
                {
                    heading--;
                }
            }
        }
        prevPos[0] = pos[0];
        prevPos[1] = pos[1];
        // Orbit: x uses sine and y cosine, read a quarter turn (32 steps) ahead in the same table.
        // The radius is 30 * 255 >> 1 = 3825, just under 15 pixels. At one heading step per tick,
        // a full circle takes 128 ticks.
        pos[0] = (30 * SIN_TABLE[heading & 127] >> 1) + targetPos[0];
        pos[1] = (30 * SIN_TABLE[heading + 32 & 127] >> 1) + targetPos[1];
        computeDrawPos(myPos,myOrigin);
        // lvl.moveTowards receives the draw box, pos and targetPos after the orbit step; the x
        // comparison below uses pos as it stands after that call.
        lvl.moveTowards(myPos,myOrigin,pos,targetPos);
        // Walk state and moveDir follow the change in pixel x; a purely vertical step keeps the
        // previous state.
        if(prevPos[0] >> 8 < pos[0] >> 8)
        {
            moveDir = 2;
            setState(2);
        }
        else
        if(prevPos[0] >> 8 > pos[0] >> 8)
        {
            moveDir = 1;
            setState(STATE_WALK_LEFT);
        }
        if(!turning)
        {
            heading++;
        }
        else
        {
            heading--;
        }
        frameTick++;
    }

    /**
     * Moves by half of hPos, or a quarter more when hurried, or when Level.fast is set and this is
     * the player. Example: speed 3 gives hPos 768 and a step of 384 (1.5 pixels), or 480 (1.875
     * pixels) boosted. The step is also stored in velocity[0], and stepped marks the tick as
     * moving. A zero step counts as left.
     */
    private void horizontalMove(int hPos)
    {
        int step = hPos >> 1;
        if(hurried || Level.fast && action == 1)
        {
            step += step >> 2;
        }
        pos[0] += step;
        velocity[0] = step;
        frameTick++;
        stepped = true;
        if(step > 0)
        {
            setState(2);
        }
        else
        {
            setState(STATE_WALK_LEFT);
        }
    }

    /**
     * Same scaling as horizontalMove, applied to y. frameTick counts down while descending (state
     * 8) and up while ascending (state 4). renderNormal passes it to Sprite.frameIndex as is,
     * while renderAction negates it for state 8.
     */
    private void climbVertical(int vPos)
    {
        int step = vPos >> 1;
        if(hurried || Level.fast && action == 1)
        {
            step += step >> 2;
        }
        pos[1] += step;
        velocity[1] = step;
        stepped = true;
        if(step > 0)
        {
            frameTick--;
            setState(8);
        }
        else
        {
            frameTick++;
            setState(4);
        }
    }

    /**
     * The single gate for state changes. A repeat of the current state and any change out of 1024
     * are ignored, as are unlisted codes. Most cases set the state and restart frameTick. 16 and
     * 32 break into the shared tail, which drops any grab and loads SHORT_TIMER.
     */
    public void setState(int state)
    {
        if(this.state == state || this.state == 1024)
        {
            return;
        }
        switch(state)
        {
        default:
            return;

        // The fastFall test only decides whether frameTick and wasHit are reset; the break still
        // reaches the tail, which sets state 16.
        case 16:
            if(!fastFall)
            {
                wasHit = false;
                this.state = state;
                frameTick = 0;
            }
            break;

        // Entering 64 drops any grab and loads LONG_TIMER for the countdown in update.
        case 64:
            grabbing = false;
            wasGrabbing = false;
            this.state = state;
            timer = LONG_TIMER;
            frameTick = 0;
            return;

        case 512:
            frameTick = 0;
            this.state = state;
            return;

        // Walk states are refused during a fast fall, so the fall sprite stays while the object is
        // steered.
        case STATE_WALK_LEFT:
            if(!fastFall)
            {
                frameTick = 0;
                this.state = state;
            }
            return;

        case 2:
            if(!fastFall)
            {
                frameTick = 0;
                this.state = state;
            }
            return;

        case 8:
            frameTick = 0;
            this.state = state;
            return;

        case 4:
            frameTick = 0;
            this.state = state;
            return;

        // 32 keeps frameTick running, and only the tail applies.
        case 32:
            break;

        case 1024:
            frameTick = 0;
            grabbing = false;
            wasGrabbing = false;
            this.state = state;
            return;

        case 256:
            frameTick = 0;
            this.state = state;
            return;

        // 2048 and 4096 apply only to a disabled object. 2048 also enables it, while 4096 keeps it
        // disabled and clears moveDir.
        case 2048:
            if(!canAct)
            {
                canAct = true;
                this.state = state;
                frameTick = 0;
            }
            return;

        case 4096:
            if(!canAct)
            {
                moveDir = 0;
                this.state = state;
                frameTick = 0;
            }
            return;

        // Idle is refused while grabbing, so a climber keeps its climb state between steps.
        case FLAG_STOP:
            if(!grabbing)
            {
                this.state = state;
            }
            return;
            
        }
        grabbing = false;
        wasGrabbing = false;
        this.state = state;
        timer = SHORT_TIMER;
    }

    public void render(Graphics graphics, Level level)
    {
        // Draws nothing when GameSettings.hideSprites is set or before loading; enemies are also
        // hidden while canAct is false.
        if(!GameSettings.hideSprites && loaded)
        {
            if(action == 1)
            {
                renderNormal(graphics, level);
            }
            else
            if(canAct)
            {
                renderAction(graphics, level);
            }
        }
    }

    private void renderNormal(Graphics graphics, Level level)
    {
        // The object's pixel point minus the camera. Walk and climb frames advance every 4 ticks
        // (frameTick >> 2), and land, fall, whip and dead frames every 2. The last draw argument
        // is true for left-facing frames and always true for climbing.
        screenPos[0] = (pos[0] >> 8) - level.cameraPos[0];
        screenPos[1] = (pos[1] >> 8) - level.cameraPos[1];
        switch(state)
        {
        default:
            // An unlisted state draws a red box, width by height, with its bottom centre at pos.
            graphics.setColor(0xFF0000);
            graphics.fillRect((pos[0] >> 8) - (width >> 1) - level.cameraPos[0], (pos[1] >> 8) - height - level.cameraPos[1], width, height);
            break;

        case 4:
            climbSprite.setFrame(Sprite.frameIndex(frameTick >> 2, climbSprite.frames));
            climbSprite.draw(graphics, screenPos, climbOrigin, true);
            break;

        case 8:
            climbSprite.setFrame(Sprite.frameIndex(frameTick >> 2, climbSprite.frames));
            climbSprite.draw(graphics, screenPos, climbOrigin, true);
            break;

        case STATE_WALK_LEFT:
            walkSprite.setFrame(Sprite.frameIndex(frameTick >> 2, walkSprite.frames));
            walkSprite.draw(graphics, screenPos, walkOrigin, true);
            break;

        case 2:
            walkSprite.setFrame(Sprite.frameIndex(frameTick >> 2, walkSprite.frames));
            walkSprite.draw(graphics, screenPos, walkOrigin, false);
            break;

        case 256:
            landSprite.setFrame(Sprite.frameIndex(frameTick >> 1, landSprite.frames));
            if(facing == 1)
            {
                landSprite.draw(graphics, screenPos, landOrigin, true);
            }
            else
            {
                landSprite.draw(graphics, screenPos, landOrigin, false);
            }
            break;

        case 512:
            fallSprite.setFrame(Sprite.frameIndex(frameTick >> 1, fallSprite.frames));
            if(facing == 1)
            {
                fallSprite.draw(graphics, screenPos, fallOrigin, true);
            }
            else
            {
                fallSprite.draw(graphics, screenPos, fallOrigin, false);
            }
            break;

        // Whip frames are drawn with walkOrigin, so they share the walk sprite's anchor rather
        // than one taken from the whip sprite.
        case 16:
            if(!Level.whipPowered)
            {
                whipSprite.setFrame(Sprite.frameIndex(frameTick >> 1, whipSprite.frames));
                if(facing == 1)
                {
                    whipSprite.draw(graphics, screenPos, walkOrigin, true);
                }
                else
                {
                    whipSprite.draw(graphics, screenPos, walkOrigin, false);
                }
            }
            else
            {
                pWhipSprite.setFrame(Sprite.frameIndex(frameTick >> 1, pWhipSprite.frames));
                if(facing == 1)
                {
                    pWhipSprite.draw(graphics, screenPos, walkOrigin, true);
                }
                else
                {
                    pWhipSprite.draw(graphics, screenPos, walkOrigin, false);
                }
            }
            break;

        case 1024:
            deadSprite.setFrame(Sprite.frameIndex(frameTick >> 1, deadSprite.frames));
            deadSprite.draw(graphics, screenPos, deadOrigin, false);
            break;

        case FLAG_STOP:
            // Idle shows the first walk frame, mirrored when facing left.
            walkSprite.setFrame(0);
            if(facing == 1)
            {
                walkSprite.draw(graphics, screenPos, walkOrigin, true);
            }
            else
            {
                walkSprite.draw(graphics, screenPos, walkOrigin, false);
            }
            break;
            
        }    
    }

    private void renderAction(Graphics graphics, Level level)
    {
        screenPos[0] = (pos[0] >> 8) - level.cameraPos[0];
        screenPos[1] = (pos[1] >> 8) - level.cameraPos[1];
        // Row id of ACTION_TABLE lays out the walk sprite. Column 0 is the frame count for
        // climbing up. Columns 1 and 2 are the start and count for climbing down, and a count of
        // -1 reuses column 0. Columns 3 and 4 are the start and count for walking. Example: row 8
        // walks from frame 3 with a count of 3 and climbs from frame 0 with a count of 3. While
        // hurried, the red sprite replaces the walk sprite.
        int id = action & 0x7f;
        switch(state)
        {
        default:
            break;
        case 4:
            if(!hurried)
            {
                walkSprite.setFrame(Sprite.frameIndex(frameTick >> 2, ACTION_TABLE[id][0]));
                walkSprite.draw(graphics, screenPos, walkOrigin, true);
            }
            else
            {
                redSprite.setFrame(Sprite.frameIndex(frameTick >> 2, ACTION_TABLE[id][0]));
                redSprite.draw(graphics, screenPos, redOrigin, true);
            }
            break;

        case 8:
            if(ACTION_TABLE[id][2] == -1)
            {
                if(!hurried)
                {
                    walkSprite.setFrame(Sprite.frameIndex(-(frameTick >> 2), ACTION_TABLE[id][0]));
                    walkSprite.draw(graphics, screenPos, walkOrigin, true);
                }
                else
                {
                    redSprite.setFrame(Sprite.frameIndex(-(frameTick >> 2), ACTION_TABLE[id][0]));
                    redSprite.draw(graphics, screenPos, redOrigin, true);
                }
            }
            else
            if(!hurried)
            {
                walkSprite.setFrame(ACTION_TABLE[id][1] + Sprite.frameIndex(-(frameTick >> 2), ACTION_TABLE[id][2]));
                walkSprite.draw(graphics, screenPos, walkOrigin, true);
            }
            else
            {
                redSprite.setFrame(ACTION_TABLE[id][1] + Sprite.frameIndex(-(frameTick >> 2), ACTION_TABLE[id][2]));
                redSprite.draw(graphics, screenPos, redOrigin, true);
            }
            break;

        case STATE_WALK_LEFT:
            if(!hurried)
            {
                walkSprite.setFrame(ACTION_TABLE[id][3] + Sprite.frameIndex(frameTick >> 2, ACTION_TABLE[id][4]));
                walkSprite.draw(graphics, screenPos, walkOrigin, true);
            }
            else
            {
                redSprite.setFrame(ACTION_TABLE[id][3] + Sprite.frameIndex(frameTick >> 2, ACTION_TABLE[id][4]));
                redSprite.draw(graphics, screenPos, redOrigin, true);
            }
            break;

        case 2:
            if(!hurried)
            {
                walkSprite.setFrame(ACTION_TABLE[id][3] + Sprite.frameIndex(frameTick >> 2, ACTION_TABLE[id][4]));
                walkSprite.draw(graphics, screenPos, walkOrigin, false);
            }
            else
            {
                redSprite.setFrame(ACTION_TABLE[id][3] + Sprite.frameIndex(frameTick >> 2, ACTION_TABLE[id][4]));
                redSprite.draw(graphics, screenPos, redOrigin, false);
            }
            break;

        case 32:
            // Near the end of state 32 the object blinks. While timer < 32, bit 2 of timer
            // switches every 4 ticks between the walk (or red) frame and the last blue frame:
            // timer 31 to 28 shows the walk frame, and 27 to 24 shows blue. Before that, the last
            // blue frame shows all the time.
            if(timer < 32 && (timer & 4) == 4)
            {
                if(!hurried)
                {
                    walkSprite.setFrame(ACTION_TABLE[id][3] + Sprite.frameIndex(0, ACTION_TABLE[id][4]));
                    if(facing == 1)
                    {
                        walkSprite.draw(graphics, screenPos, walkOrigin, true);
                    }
                    else
                    {
                        walkSprite.draw(graphics, screenPos, walkOrigin, false);
                    }
                }
                else
                {
                    redSprite.setFrame(ACTION_TABLE[id][3] + Sprite.frameIndex(0, ACTION_TABLE[id][4]));
                    if(facing == 1)
                    {
                        redSprite.draw(graphics, screenPos, redOrigin, true);
                    }
                    else
                    {
                        redSprite.draw(graphics, screenPos, redOrigin, false);
                    }
                }
            }
            else
            {
                blueSprite.setFrame(blueSprite.frames - 1);
                if(facing == 1)
                {
                    blueSprite.draw(graphics, screenPos, walkOrigin, true);
                }
                else
                {
                    blueSprite.draw(graphics, screenPos, walkOrigin, false);
                }
            }
            break;

        case 64:
            // Loops over every blue frame but the last, which state 32 shows. Math.abs keeps the
            // index non-negative. The sprite needs at least two frames, or the modulus is zero.
            blueSprite.setFrame(Math.abs((frameTick >> 2) % (blueSprite.frames - 1)));
            if(facing == 1)
            {
                blueSprite.draw(graphics, screenPos, blueOrigin, true);
            }
            else
            {
                blueSprite.draw(graphics, screenPos, blueOrigin, false);
            }
            break;

        case 2048:
            // Spawn frames step every 4 ticks (frameTick >> 2).
            spawnSprite.setFrame(Sprite.frameIndex(frameTick >> 2, spawnSprite.frames));
            spawnSprite.draw(graphics, screenPos, spawnOrigin, false);
            break;

        case 256:
        case 512:
        case FLAG_STOP:
            if(!hurried)
            {
                // Landing, falling and idle all show the row's first walk frame.
                walkSprite.setFrame(ACTION_TABLE[id][3] + Sprite.frameIndex(0, ACTION_TABLE[id][4]));
                if(facing == 1)
                {
                    walkSprite.draw(graphics, screenPos, walkOrigin, true);
                }
                else
                {
                    walkSprite.draw(graphics, screenPos, walkOrigin, false);
                }
            }
            else
            {
                redSprite.setFrame(ACTION_TABLE[id][3] + Sprite.frameIndex(0, ACTION_TABLE[id][4]));
                if(facing == 1)
                {
                    redSprite.draw(graphics, screenPos, redOrigin, true);
                }
                else
                {
                    redSprite.draw(graphics, screenPos, redOrigin, false);
                }
            }
            break;
        }
    }

    /**
     * setAction runs before setPixelPosition, and canAct ends true, so setState(2048) and
     * setState(4096) have no effect until canAct is cleared. No sprites are loaded here.
     */
    public static Hugo create(int action,int x,int y)
    {
        Hugo hugo = new Hugo();
        hugo.setAction(action);
        hugo.setPixelPosition(x,y);
        hugo.canAct = true;
        hugo.priority = 4;
        return hugo;
    }

    

    public Hugo()
    {
        // New objects start idle; the position arrays stay at zero until a position setter runs.
        state = FLAG_STOP;
    }
}
