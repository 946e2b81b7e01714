/*
 * Enemy tanks in a side-scrolling level: each one patrols a horizontal span, stands in a pose,
 * turns toward the player, fires bullets as Sparkle objects and explodes when enough hits land.
 * The wave factories build fixed arrays of tanks. update drives a small state machine (walking,
 * reversing pose, shooting, destroyed), and its frame counter also picks the sprite-sheet column
 * that draw shows. checkBulletHits and destroyNear apply damage from outside the tank. Sprite
 * sheets, fire players and shot counters are static and shared by every tank of the same type;
 * loadSounds fills the players and resets the counters, and releaseSounds closes the players.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Tank {
    /**
     * Direction also sets the anchor: facing right, posX is the sprite's left edge; facing left,
     * it is the right edge, as draw and hitBy show.
     */
    public boolean facingRight = false;
    public int posX;
    /**
     * Bottom of the sprite; draw anchors images at this y, and the hit box extends upward from it.
     */
    public int posY;
    /**
     * One of the STATE_ constants; a new tank starts in STATE_REVERSING.
     */
    public int state;
    /**
     * 1-based animation counter whose range depends on state: 1..6 while walking, 7..8 in the
     * reversing pose, 1..7 while shooting, 1..11 while destroyed.
     */
    public int frame;
    /**
     * Index 0..3 into the shared static arrays, equal to the constructor's terrain minus one.
     */
    public int type;
    /**
     * Starts at 3; checkBulletHits subtracts 3 - difficulty per hit.
     */
    public int health;
    /**
     * Patrol limits for posX, already narrowed by half a sprite width at each end.
     */
    public int minX;
    public int maxX;
    /**
     * Width of one run-sheet column; the run sheet holds 16 columns side by side.
     */
    public int spriteWidth;
    public int runHeight;
    /**
     * Column widths of the two 11-column explosion sheets and the two 12-column fire sheets.
     */
    public int d1Width;
    public int d2Width;
    public int fire1Width;
    public int fire2Width;
    /**
     * Sheet and column width chosen by startFiring or destroy for the animation in progress.
     */
    public int shotWidth;
    public int explosionWidth;
    public Image shotImage;
    public Image explosionImage;
    /**
     * Pixels moved per update while walking.
     */
    private static final int MOVE_SPEED = 8;
    private static final int STATE_STANDING = 1;
    private static final int STATE_SHOOTING = 2;
    public static final int STATE_DESTROYED = 3;
    private static final int STATE_REVERSING = 4;
    /**
     * Last frame of the walk loop and of the shooting animation; passing it wraps the walk or ends
     * the shot.
     */
    private static final int FRAME_WALK_LIMIT = 6;

    /**
     * Loaded by the first tank of each type and reused by later tanks of that type; indexed by
     * type.
     */
    public static Image[] runFrames = new Image[4];
    public static Image[] d1Frames = new Image[4];
    public static Image[] d2Frames = new Image[4];
    public static Image[] fire1Frames = new Image[4];
    public static Image[] fire2Frames = new Image[4];

    public static Random rng = new Random();

    /**
     * Height above posY at which a bullet spawns, indexed [type][0 for fire1, 1 for fire2][frame /
     * 5]; only type 3 reaches the second column, through its extra shot at frame 5.
     */
    public static int[][][] fireOffsets = {
        {{40 - 7, 40 - 7}, {30 - 5, 30 - 5}},
        {{39 - 7, 39 - 7}, {29 - 5, 29 - 5}},
        {{44 - 7, 44 - 7}, {33 - 5, 33 - 5}},
        {{40 - 7, 33 - 5}, {30 - 5, 25 - 5}}
    };

    /**
     * Shots counted per type while sound is on; update lets a type start firing only while its
     * count is zero, and loadSounds resets it.
     */
    public static int[] fireCounts = new int[4];
    /**
     * One prefetched player per type, filled by loadSounds.
     */
    public static Player[] fireSounds = new Player[4];

    /**
     * terrain 1..4 picks the /terN/ resource folder and the type index terrain - 1. Each sheet is
     * read only when its static slot is empty. Column widths come from dividing the sheet width by
     * its column count, so a 640-pixel run sheet gives 640 / 16 = 40. Narrowing the limits by half
     * a sprite keeps the patrol inside the given span: 0..496 with width 40 becomes 20..476.
     */
    private Tank(int terrain, int x, int y, int minX, int maxX) {
        health = 3;
        type = terrain - 1;

        try {
            if (runFrames[type] == null) {
                runFrames[type] = CSApp.instance.getPNG("/ter" + terrain + "/run.png");
            }
        } catch (IOException e1) { /* ignore */ }
        spriteWidth = runFrames[type].getWidth() / 16;
        runHeight = runFrames[type].getHeight();

        try {
            if (d1Frames[type] == null) {
                d1Frames[type] = CSApp.instance.getPNG("/ter" + terrain + "/d1.png");
            }
        } catch (IOException e2) { /* ignore */ }
        d1Width = d1Frames[type].getWidth() / 11;

        try {
            if (d2Frames[type] == null) {
                d2Frames[type] = CSApp.instance.getPNG("/ter" + terrain + "/d2.png");
            }
        } catch (IOException e3) { /* ignore */ }
        d2Width = d2Frames[type].getWidth() / 11;

        try {
            if (fire1Frames[type] == null) {
                fire1Frames[type] = CSApp.instance.getPNG("/ter" + terrain + "/fire1.png");
            }
        } catch (IOException e4) { /* ignore */ }
        fire1Width = fire1Frames[type].getWidth() / 12;

        try {
            if (fire2Frames[type] == null) {
                fire2Frames[type] = CSApp.instance.getPNG("/ter" + terrain + "/fire2.png");
            }
        } catch (IOException e5) { /* ignore */ }
        fire2Width = fire2Frames[type].getWidth() / 12;

        posX = x;
        posY = y;
        this.minX = minX + spriteWidth / 2;
        this.maxX = maxX - spriteWidth / 2;
        // A new tank starts in the reversing pose at frame 7, so it stands still until a random
        // switch to walking.
        frame = 7;
        state = STATE_REVERSING;
    }

    /**
     * Shifts the anchor half a sprite toward the current facing before flipping, because posX
     * marks the left edge when facing right and the right edge when facing left. Width 40 facing
     * left at 300 ends facing right at 280.
     */
    private void reverseDirection() {
        int half = spriteWidth / 2;
        if (facingRight) {
            posX += half;
        } else {
            posX -= half;
        }
        facingRight = !facingRight;
    }

    /**
     * Advances one animation tick. frame is bumped first, and each state block tests the new
     * value. A block that hands over to another state either returns or is the last block, so only
     * one state's logic runs per tick. While playerDying is true the tank never starts firing.
     */
    public final void update(int scrollX, int playerX, int playerY, boolean playerDying) {
        // Tanks still beyond the right edge of the screen are not updated
        if (scrollX + 176 + spriteWidth < posX) {
            return;
        }
        // Destroyed tanks keep counting but stop at 11, so the explosion holds on its final frame.
        frame = frame + 1;
        if ((state == STATE_DESTROYED) && (frame > 11)) {
            frame = 11;
        }

        if (state == STATE_STANDING) {
            if (frame > FRAME_WALK_LIMIT) {
                frame = 1;
            }

            // Fire only when the player is within 4 pixels vertically and in front. Facing left,
            // the player must be left of posX and the tank's left edge before screen x 176. Facing
            // right, the tank must be past the scroll origin and the player beyond its right edge.
            // A random roll then passes about half of these cases, and fireCounts[type] must still
            // be zero.
            if ((Math.abs(posY - playerY) < 4) && (playerDying == false)
                && (((!facingRight && (posX > playerX) && (posX - spriteWidth - scrollX < 176))
                || (facingRight && (posX > scrollX) && (posX + spriteWidth < playerX)))
                && ((Math.abs(rng.nextInt()) % 10) < 5)) && (fireCounts[type] == 0)) {
                startFiring();
                return;
            }

            // Walk 8 pixels, clamp at the patrol limit and turn there. Once the tank has passed
            // the player, there is a 1-in-10 chance it turns back toward them.
            if (facingRight) {
                posX += MOVE_SPEED;
                if (posX > maxX) {
                    posX = maxX;
                    reverseDirection();
                }
                if ((posX > playerX) && ((Math.abs(rng.nextInt()) % 10) == 0)) {
                    reverseDirection();
                }
            } else {
                posX -= MOVE_SPEED;
                if (posX < minX) {
                    posX = minX;
                    reverseDirection();
                }
                if ((posX < playerX) && ((Math.abs(rng.nextInt()) % 10) == 0)) {
                    reverseDirection();
                }
            }

            // A 1-in-10 chance per tick drops into the reversing pose, which does not move.
            if ((Math.abs(rng.nextInt()) % 10) == 0) {
                state = STATE_REVERSING;
                frame = 7;
                return;
            }
        }

        if (state == STATE_SHOOTING) {
            // The bullet leaves at frame 3, and type 3 fires a second one at frame 5. frame / 5
            // picks the offset column: 0 for frame 3 and 1 for frame 5.
            if ((frame == 3) || ((type == 3) && (frame == 5))) {
                // The spawn x sits one fire-column width ahead of the anchor, in the facing
                // direction.
                int shotX = posX;
                if (facingRight) {
                    shotX += shotWidth;
                } else {
                    shotX -= shotWidth;
                }

                // Row 0 of fireOffsets belongs to the fire1 sheet and row 1 to fire2; type 0 with
                // fire1 at frame 3 spawns at posY - 33.
                if (shotImage == fire1Frames[type]) {
                    Sparkle.getInstances().addElement(
                        new Sparkle(shotX, posY - fireOffsets[type][0][frame / 5], facingRight, false, false));
                } else {
                    Sparkle.getInstances().addElement(
                        new Sparkle(shotX, posY - fireOffsets[type][1][frame / 5], facingRight, false, false));
                }

                // The counter grows only while sound is enabled; with sound off it stays
                // unchanged.
                if (CSApp.instance.soundEnabled) {
                    fireCounts[type]++;
                    CSApp.instance.playSound(fireSounds[type]);
                }
            }

            // Frame 7 ends the shot and returns to the reversing pose.
            if (frame > FRAME_WALK_LIMIT) {
                state = STATE_REVERSING;
                frame = 7;
                return;
            }
        }

        if (state == STATE_REVERSING) {
            // Undoes this tick's increment so the pose holds at 7. A 1-in-10 bump shows frame 8,
            // which then stays until the next bump pushes it to 9 and the clamp resets it to 7.
            frame = frame - 1;

            if ((Math.abs(rng.nextInt()) % 10) == 0) {
                frame++;
            }

            if (frame > 8) {
                frame = 7;
            }

            // Same firing test as while walking. The reversing pose never moves; it only turns
            // toward the player with a 1-in-10 chance.
            if ((Math.abs(posY - playerY) < 4) && (playerDying == false)
                && (((!facingRight && (posX > playerX) && (posX - spriteWidth - scrollX < 176))
                || (facingRight && (posX > scrollX) && (posX + spriteWidth < playerX)))
                && ((Math.abs(rng.nextInt()) % 10) < 5)) && (fireCounts[type] == 0)) {
                startFiring();
                return;
            }

            if (facingRight) {
                if ((posX > playerX) && ((Math.abs(rng.nextInt()) % 10) == 0)) {
                    reverseDirection();
                }
            } else {
                if ((posX < playerX) && ((Math.abs(rng.nextInt()) % 10) == 0)) {
                    reverseDirection();
                }
            }

            // A 1-in-10 chance per tick resumes walking from frame 1.
            if ((Math.abs(rng.nextInt()) % 10) == 0) {
                state = STATE_STANDING;
                frame = 1;
            }
        }
    }

    /**
     * Draws one column of the current sheet. It clips g to a window one column wide that ends at
     * posY, then offsets the whole sheet so the wanted column lands in that window; the clip is
     * left set on g. Tanks more than two screen widths to the right or one to the left of the
     * scroll position are skipped.
     */
    public final void draw(Graphics g, int scrollX) {
        int screenX = posX - scrollX;
        if ((screenX > (176 * 2)) || (screenX < -176)) {
            return;
        }

        // Facing right uses run columns 1..8 directly; facing left mirrors to 17 - frame, which
        // gives columns 16..9. With width 40, frame 3 facing left gives f = 14 and startX =
        // screenX - 560, so sheet x 520..560 lands in the clip from screenX - 40 to screenX.
        if ((state == STATE_STANDING) || (state == STATE_REVERSING)) {
            int f = frame;
            int startX;
            if (!facingRight) {
                f = (17 - frame);
                g.setClip(screenX - spriteWidth, 0, spriteWidth, posY);
                startX = screenX - (f - 1) * spriteWidth - spriteWidth;
                g.drawImage(runFrames[type], startX, posY, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                g.setClip(screenX, 0, spriteWidth, posY);
                startX = screenX - (f - 1) * spriteWidth;
                g.drawImage(runFrames[type], startX, posY, Graphics.BOTTOM | Graphics.LEFT);
            }
        }

        // Explosions always draw to the left of the anchor and play columns 11 down to 1 as frame
        // rises from 1 to 11.
        if (state == STATE_DESTROYED) {
            int f = (12 - frame);
            g.setClip(screenX - explosionWidth, 0, explosionWidth, posY);
            int startX = screenX - (f - 1) * explosionWidth - explosionWidth;
            g.drawImage(explosionImage, startX, posY, Graphics.BOTTOM | Graphics.LEFT);
        }

        // Fire sheets have 12 columns: facing right uses frame directly, facing left uses 13 -
        // frame.
        if (state == STATE_SHOOTING) {
            int f = frame;
            int startX;
            if (!facingRight) {
                f = (13 - frame);
                g.setClip(screenX - shotWidth, 0, shotWidth, posY);
                startX = screenX - (f - 1) * shotWidth - shotWidth;
                g.drawImage(shotImage, startX, posY, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                g.setClip(screenX, 0, shotWidth, posY);
                startX = screenX - (f - 1) * shotWidth;
                g.drawImage(shotImage, startX, posY, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
    }

    /**
     * Picks one of the two fire sheets at random and records its column width. update uses that
     * width for the spawn x, draw for the clip and hitBy for the box. frame restarts at 1.
     */
    private void startFiring() {
        if ((Math.abs(rng.nextInt()) % 2) == 0) {
            shotImage = fire1Frames[type];
            shotWidth = fire1Width;
        } else {
            shotImage = fire2Frames[type];
            shotWidth = fire2Width;
        }
        state = STATE_SHOOTING;
        frame = 1;
    }

    /**
     * Flips facing first, which shifts posX by half a sprite, then picks one of the two explosion
     * sheets at random; both branches play the same die sound.
     */
    private void destroy() {
        reverseDirection();
        if ((Math.abs(rng.nextInt()) % 2) == 0) {
            explosionImage = d1Frames[type];
            explosionWidth = d1Width;
            CSApp.instance.playDieSound();
        } else {
            explosionImage = d2Frames[type];
            explosionWidth = d2Width;
            CSApp.instance.playDieSound();
        }
        state = STATE_DESTROYED;
        frame = 1;
    }

    /**
     * The box spans one sprite column up from posY, using the fire sheet's width and height while
     * shooting. All bounds are strict, so a bullet exactly on an edge misses.
     */
    private boolean hitBy(Sparkle bullet) {
        int left = posX;
        int right = posX + spriteWidth;
        int top = posY - runHeight;

        if (state == STATE_SHOOTING) {
            right = posX + shotWidth;
            top = posY - shotImage.getHeight();
        }

        // Mirror the hit box to the other side of the anchor point
        if (!facingRight) {
            left = posX - (right - left);
            right = posX;
        }

        if (bullet.x > left && bullet.x < right && bullet.y < posY && bullet.y > top) {
            return true;
        }
        return false;
    }

    /**
     * Applies active bullets to each live tank. Each hit removes the bullet and costs 3 -
     * difficulty health. At difficulty 0 one hit kills; at 1 it takes two hits (3, 1, -1); at 2 it
     * takes three. Once a tank is destroyed its inner loop stops, so the remaining bullets stay
     * for later tanks.
     */
    public static void checkBulletHits(Tank[] tanks, Vector bullets, int difficulty) {
        for (int i = 0; i < tanks.length; i++) {
            if (tanks[i].state == STATE_DESTROYED) {
                continue;
            }

            // Walk backwards so removals do not skip the following element.
            for (int j = bullets.size() - 1; j >= 0 && tanks[i].state != STATE_DESTROYED; j--) {
                Sparkle bullet = (Sparkle) bullets.elementAt(j);
                if (bullet.active && tanks[i].hitBy(bullet)) {
                    tanks[i].health = tanks[i].health - (3 - difficulty);
                    if (tanks[i].health <= 0) {
                        tanks[i].destroy();
                    }
                    bullets.removeElement(bullet);
                }
            }
        }
    }

    /**
     * Destroys every live tank whose posY is within 48 pixels of y (inclusive) and whose center is
     * less than 48 pixels from x. The center lies half a sprite ahead of posX in the facing
     * direction: width 40 facing left at 500 gives 480.
     */
    public static void destroyNear(Tank[] tanks, int x, int y) {
        for (int i = 0; i < tanks.length; i++) {
            if (tanks[i].state == STATE_DESTROYED) {
                continue;
            }

            if (Math.abs(tanks[i].posY - y) <= 48) {
                int tankX;
                if (tanks[i].facingRight) {
                    tankX = tanks[i].posX + tanks[i].spriteWidth / 2;
                } else {
                    tankX = tanks[i].posX - tanks[i].spriteWidth / 2;
                }

                if (Math.abs(tankX - x) < 48) {
                    tanks[i].destroy();
                }
            }
        }
    }

    /**
     * Fixed layout. Each entry passes the terrain (sprite set), the spawn x, a y offset above
     * floorY and the patrol span. Entries at floorY - 30 sit on the floor, and the larger offsets
     * stand higher. levelEndX closes the last floor span.
     */
    public static Tank[] createWave1(int floorY, int levelEndX) {
        Tank[] tanks = new Tank[23];
        tanks[0] = new Tank(2, 333, floorY - 30, 0, 496);
        tanks[1] = new Tank(2, 392, floorY - 30, 0, 496);
        tanks[2] = new Tank(2, 647, floorY - 30, 564, 1072);
        tanks[3] = new Tank(2, 732, floorY - 30, 564, 1072);
        tanks[4] = new Tank(2, 1262, floorY - 30, 1140, 1584);
        tanks[5] = new Tank(2, 1729, floorY - 30, 1653, 1978);
        tanks[6] = new Tank(2, 1803, floorY - 30, 1653, 1978);
        tanks[7] = new Tank(2, 1870, floorY - 30, 1653, 1978);
        tanks[8] = new Tank(2, 2214, floorY - 30, 2043, 2415);
        tanks[9] = new Tank(2, 2286, floorY - 30, 2043, 2415);
        tanks[10] = new Tank(2, 2518, floorY - 30, 2485, levelEndX);
        tanks[11] = new Tank(2, 2572, floorY - 30, 2485, levelEndX);
        tanks[12] = new Tank(4, 395, floorY - 151, 365, 450);
        tanks[13] = new Tank(4, 705, floorY - 104, 655, 765);
        tanks[14] = new Tank(4, 925, floorY - 87, 895, 950);
        tanks[15] = new Tank(4, 995, floorY - 145, 965, 1045);
        tanks[16] = new Tank(4, 1195, floorY - 75, 1160, 1345);
        tanks[17] = new Tank(4, 1290, floorY - 75, 1160, 1345);
        tanks[18] = new Tank(4, 1630, floorY - 116, 1600, 1655);
        tanks[19] = new Tank(4, 1800, floorY - 104, 1740, 1855);
        tanks[20] = new Tank(4, 1885, floorY - 145, 1855, 2110);
        tanks[21] = new Tank(4, 2055, floorY - 145, 1855, 2110);
        tanks[22] = new Tank(4, 2510, floorY - 151, 2480, 2560);
        return tanks;
    }

    /**
     * Same scheme, with terrain 1 on the floor and terrain 3 above it.
     */
    public static Tank[] createWave2(int floorY, int levelEndX) {
        Tank[] tanks = new Tank[28];
        tanks[0] = new Tank(1, 250, floorY - 30, 220, 569);
        tanks[1] = new Tank(1, 300, floorY - 30, 220, 569);
        tanks[2] = new Tank(1, 430, floorY - 30, 220, 569);
        tanks[3] = new Tank(1, 675, floorY - 30, 645, 1155);
        tanks[4] = new Tank(1, 780, floorY - 30, 645, 1155);
        tanks[5] = new Tank(1, 890, floorY - 30, 645, 1155);
        tanks[6] = new Tank(1, 1265, floorY - 30, 1235, 1628);
        tanks[7] = new Tank(1, 1350, floorY - 30, 1235, 1628);
        tanks[8] = new Tank(1, 1710, floorY - 30, 1705, 2045);
        tanks[9] = new Tank(1, 2155, floorY - 30, 2125, 2402);
        tanks[10] = new Tank(1, 2200, floorY - 30, 2123, 2402);
        tanks[11] = new Tank(1, 2324, floorY - 30, 2123, 2402);
        tanks[12] = new Tank(1, 2510, floorY - 30, 2480, levelEndX);
        tanks[13] = new Tank(1, 2550, floorY - 30, 2480, levelEndX);
        tanks[14] = new Tank(3, 410, floorY - 162, 380, 430);
        tanks[15] = new Tank(3, 565, floorY - 174, 515, 770);
        tanks[16] = new Tank(3, 670, floorY - 115, 645, 695);
        tanks[17] = new Tank(3, 880, floorY - 75, 835, 900);
        tanks[18] = new Tank(3, 855, floorY - 145, 770, 1030);
        tanks[19] = new Tank(3, 940, floorY - 145, 770, 1030);
        tanks[20] = new Tank(3, 1185, floorY - 145, 1155, 1345);
        tanks[21] = new Tank(3, 1335, floorY - 75, 1225, 1410);
        tanks[22] = new Tank(3, 1580, floorY - 167, 1550, 1595);
        tanks[23] = new Tank(3, 1775, floorY - 174, 1665, 2180);
        tanks[24] = new Tank(3, 1770, floorY - 75, 1740, 1800);
        tanks[25] = new Tank(3, 1855, floorY - 107, 1805, 1920);
        tanks[26] = new Tank(3, 2235, floorY - 145, 2180, 2370);
        tanks[27] = new Tank(3, 2420, floorY - 181, 2392, 2440);
        return tanks;
    }

    /**
     * Same scheme, with terrain 4 on the floor and terrain 2 above it.
     */
    public static Tank[] createWave3(int floorY, int levelEndX) {
        Tank[] tanks = new Tank[26];
        tanks[0] = new Tank(4, 410, floorY - 30, 380, 575);
        tanks[1] = new Tank(4, 445, floorY - 30, 380, 575);
        tanks[2] = new Tank(4, 715, floorY - 30, 655, 1080);
        tanks[3] = new Tank(4, 790, floorY - 30, 655, 1080);
        tanks[4] = new Tank(4, 910, floorY - 30, 655, 1080);
        tanks[5] = new Tank(4, 1200, floorY - 30, 1160, 1600);
        tanks[6] = new Tank(4, 1280, floorY - 30, 1160, 1600);
        tanks[7] = new Tank(4, 1400, floorY - 30, 1160, 1600);
        tanks[8] = new Tank(4, 1710, floorY - 30, 1680, 1960);
        tanks[9] = new Tank(4, 1770, floorY - 30, 1680, 1960);
        tanks[10] = new Tank(4, 1860, floorY - 30, 1680, 1960);
        tanks[11] = new Tank(4, 2510, floorY - 30, 2480, levelEndX);
        tanks[12] = new Tank(4, 2565, floorY - 30, 2480, levelEndX);
        tanks[13] = new Tank(4, 2670, floorY - 30, 2480, levelEndX);
        tanks[14] = new Tank(2, 410, floorY - 87, 385, 440);
        tanks[15] = new Tank(2, 730, floorY - 150, 700, 785);
        tanks[16] = new Tank(2, 925, floorY - 87, 900, 950);
        tanks[17] = new Tank(2, 1195, floorY - 75, 1160, 1345);
        tanks[18] = new Tank(2, 1500, floorY - 150, 1470, 1555);
        tanks[19] = new Tank(2, 1800, floorY - 107, 1740, 1855);
        tanks[20] = new Tank(2, 1955, floorY - 145, 1860, 2110);
        tanks[21] = new Tank(2, 2035, floorY - 145, 1860, 2110);
        tanks[22] = new Tank(2, 2140, floorY - 115, 2115, 2165);
        tanks[23] = new Tank(2, 2460, floorY - 115, 2430, 2495);
        tanks[24] = new Tank(2, 2535, floorY - 145, 2495, 2625);
        tanks[25] = new Tank(2, 2570, floorY - 145, 2495, 2625);
        return tanks;
    }

    /**
     * Same scheme, with terrain 4 on the floor and terrain 2 above it; the last raised span also
     * ends at levelEndX.
     */
    public static Tank[] createWave4(int floorY, int levelEndX) {
        Tank[] tanks = new Tank[26];
        tanks[0] = new Tank(4, 570, floorY - 30, 330, 610);
        tanks[1] = new Tank(4, 830, floorY - 30, 690, 975);
        tanks[2] = new Tank(4, 890, floorY - 30, 690, 975);
        tanks[3] = new Tank(4, 1090, floorY - 30, 1060, 1915);
        tanks[4] = new Tank(4, 1550, floorY - 30, 1060, 1915);
        tanks[5] = new Tank(4, 1680, floorY - 30, 1060, 1915);
        tanks[6] = new Tank(4, 1780, floorY - 30, 1060, 1915);
        tanks[7] = new Tank(4, 2110, floorY - 30, 2000, 2300);
        tanks[8] = new Tank(4, 2230, floorY - 30, 2000, 2360);
        tanks[9] = new Tank(4, 2560, floorY - 30, 2400, levelEndX);
        tanks[10] = new Tank(4, 2670, floorY - 30, 2400, levelEndX);
        tanks[11] = new Tank(2, 285, floorY - 145, 255, 385);
        tanks[12] = new Tank(2, 360, floorY - 75, 330, 515);
        tanks[13] = new Tank(2, 475, floorY - 115, 450, 500);
        tanks[14] = new Tank(2, 665, floorY - 174, 385, 705);
        tanks[15] = new Tank(2, 1050, floorY - 115, 1025, 1080);
        tanks[16] = new Tank(2, 1260, floorY - 107, 1230, 1345);
        tanks[17] = new Tank(2, 1315, floorY - 145, 1285, 1470);
        tanks[18] = new Tank(2, 1365, floorY - 145, 1285, 1470);
        tanks[19] = new Tank(2, 2025, floorY - 75, 1995, 2055);
        tanks[20] = new Tank(2, 2035, floorY - 145, 1985, 2300);
        tanks[21] = new Tank(2, 2095, floorY - 145, 1985, 2300);
        tanks[22] = new Tank(2, 2235, floorY - 145, 1985, 2300);
        tanks[23] = new Tank(2, 2460, floorY - 115, 2435, 2485);
        tanks[24] = new Tank(2, 2535, floorY - 145, 2505, 2580);
        tanks[25] = new Tank(2, 2655, floorY - 145, 2625, levelEndX);
        return tanks;
    }

    /**
     * No levelEndX here: every span is a fixed pair. Entries are not in x order (entry 23 is at
     * 615), and update, draw and the hit checks all iterate the whole array, so the order carries
     * no meaning for them.
     */
    public static Tank[] createWave5(int floorY) {
        Tank[] tanks = new Tank[26];
        tanks[0] = new Tank(4, 300, floorY - 30, 0, 420);
        tanks[1] = new Tank(4, 370, floorY - 30, 0, 420);
        tanks[2] = new Tank(4, 530, floorY - 30, 500, 980);
        tanks[3] = new Tank(4, 755, floorY - 30, 500, 980);
        tanks[4] = new Tank(4, 915, floorY - 30, 500, 980);
        tanks[5] = new Tank(4, 1130, floorY - 30, 1060, 1645);
        tanks[6] = new Tank(4, 1220, floorY - 30, 1060, 1645);
        tanks[7] = new Tank(4, 1500, floorY - 30, 1060, 1645);
        tanks[8] = new Tank(4, 1600, floorY - 30, 1060, 1645);
        tanks[9] = new Tank(4, 1945, floorY - 30, 1725, 2125);
        tanks[10] = new Tank(4, 2035, floorY - 30, 1725, 2125);
        tanks[11] = new Tank(4, 2260, floorY - 30, 2205, 2535);
        tanks[12] = new Tank(4, 2370, floorY - 30, 2205, 2535);
        tanks[13] = new Tank(4, 2470, floorY - 30, 2205, 2535);
        tanks[14] = new Tank(2, 480, floorY - 115, 450, 510);
        tanks[15] = new Tank(2, 810, floorY - 145, 770, 1025);
        tanks[16] = new Tank(2, 875, floorY - 145, 770, 1025);
        tanks[17] = new Tank(2, 950, floorY - 145, 770, 1025);
        tanks[18] = new Tank(2, 1240, floorY - 75, 1225, 1290);
        tanks[19] = new Tank(2, 1240, floorY - 145, 1215, 1345);
        tanks[20] = new Tank(2, 1785, floorY - 75, 1740, 1985);
        tanks[21] = new Tank(2, 1870, floorY - 75, 1740, 1985);
        tanks[22] = new Tank(2, 2205, floorY - 145, 2175, 2240);
        tanks[23] = new Tank(2, 615, floorY - 75, 585, 710);
        tanks[24] = new Tank(2, 2400, floorY - 87, 2365, 2430);
        tanks[25] = new Tank(2, 2460, floorY - 115, 2430, 2495);
        return tanks;
    }

    /**
     * Resets every shot counter, then builds one AMR player per type from /terN/fire.amr, except
     * index 2, which uses the root /fire.amr. Realize and prefetch are done up front so playback
     * does not wait for loading. Any exception is swallowed, and the loop moves on to the next
     * type.
     */
    public static void loadSounds() {
        for (int i = 0; i < fireSounds.length; i++) {
            fireCounts[i] = 0;
            try {
                if (i == 2) {
                    fireSounds[i] = Manager.createPlayer(CSApp.instance
                        .getClass().getResourceAsStream("/fire.amr"), "audio/amr");
                } else {
                    fireSounds[i] = Manager.createPlayer(CSApp.instance
                        .getClass().getResourceAsStream("/ter" + (i + 1) + "/fire.amr"), "audio/amr");
                }
                fireSounds[i].realize();
                fireSounds[i].prefetch();
            } catch (Exception ex) { /* ignore */ }
        }
    }

    /**
     * Closes each player that was created; the slots keep the closed players until loadSounds
     * replaces them.
     */
    public static void releaseSounds() {
        for (int i = 0; i < fireSounds.length; i++) {
            if (fireSounds[i] != null) {
                try {
                    fireSounds[i].close();
                } catch (Exception ex) { /* ignore */ }
            }
        }
    }
}
