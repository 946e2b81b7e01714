/*
 * Runs a side-scrolling shooter as a MIDlet. On the first start a thread shows a logo for three
 * seconds and then the menu, and every start recreates four sound players and reads the saved
 * options. Starting a game shows the inner GameCanvas and starts its run loop on gameThread. That
 * loop waits while the shared loading flag is true, then steps the game every 150 ms: it advances
 * a numeric heroState that picks the hero's pose and frame, scrolls the tile map, moves grenades,
 * shots and enemies, repaints synchronously and checks hits. Leaving the right screen edge stops
 * the loop and shows a Popup; its soft key calls nextLevel, which saves level, ammo, grenades,
 * lives and health to a record store and starts the game again. pauseApp closes the players and
 * clears running, and startApp restarts the loop when a level was under way.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * MIDlet entry point and screen listener for the end-of-game screen. It owns the Display, the
 * sound players, the saved options and the single current GameCanvas, whose inner code reads and
 * writes the flags declared here.
 */
public class CSApp extends MIDlet implements ScreenListener {

    /**
     * Stays null until the first startApp, so the null test there runs the splash and SoundManager
     * setup only once, even though startApp runs again after every pauseApp.
     */
    private Display  display       = null;
    public GameCanvas gameCanvas;
    private MenuListener menu;
    private MessageScreen pauseScreen;
    private MessageScreen endScreen;
    private Popup popup;
    /**
     * Set by the constructor; keyPressed passes it to the in-game MenuListener, and the end
     * screens use it as their listener.
     */
    public static CSApp instance = null;

    // sounds
    private Player goSound;
    private Player grenadeSound;
    public Player fireSound;
    private Player dieSound;

    /**
     * Thread running gameCanvas.run; null means no loop is running. startGame only creates a new
     * thread when this is null, so every path that ends the loop also clears it.
     */
    private Thread gameThread = null;
    private SoundManager soundManager;
    public boolean soundEnabled = true;
    /**
     * True while a level is being prepared; run spins on it showing the loading text, and it is
     * cleared at the end of loadLevel. pauseApp only marks a level as paused when this is false.
     */
    private boolean loading = true;
    /**
     * Set by pauseApp when a loop was running on a loaded level; startApp then restarts the loop,
     * and run skips freeing the level's tanks, boxes and road so the resumed loop still has them.
     */
    private boolean levelPaused = false;
    /**
     * Recomputed by drawEnemyStatus: false when any tank type still has tanks left. nextLevel
     * advances the level only while it is true, otherwise the same level is loaded again.
     */
    private boolean mapComplete = true;
    /**
     * Tells loadLevel whether to load the sprite sheets and the fire offset table; it is cleared
     * after the first load and set again only when a new GameCanvas replaces the old one.
     */
    private boolean loadSprites = true;

    // game state
    public int level = 1;
    /**
     * nextLevel shows the game over screen once level goes past this value; the level switches in
     * loadLevel handle levels 1 to 5.
     */
    private int maxLevel = 5;

    // user options
    public int difficulty = 0;
    /**
     * Saved together with difficulty, and passed to Tank.checkBulletHits on every frame.
     */
    private int volume = 1;

    /**
     * The constructor publishes the instance before building the menu and canvas, so code reached
     * from them can already use CSApp.instance.
     */
    public CSApp() {
        instance = this;
        menu = new MenuListener(this, false);
        gameCanvas = new GameCanvas();
    }

    public void startApp() {
        if (display == null) {
            display = Display.getDisplay(this);
            (new Thread() {
                public final void run() {
                    display.setCurrent(new Canvas() {
                        public Image logo = null;

                        {
                            setFullScreenMode(true);
                            try {
                                // A missing logo leaves logo null, and paint then draws nothing
                                // over the canvas background.
                                logo = Image.createImage("/logo.png");
                            } catch (final IOException e) {
                            }
                        }

                        public final void paint(Graphics g) {
                            if (logo != null) {
                                g.drawImage(logo, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        }
                    });
                    try {
                        Thread.sleep(3000);
                    } catch (final InterruptedException e) {
                    }
                    display.setCurrent(menu);
                    System.gc();
                }
            } ).start();
            soundManager = new SoundManager();
        }

        // The players are rebuilt on every start because pauseApp closes them; each failure is
        // swallowed, so one missing sound does not stop the others from loading.
        try {
            goSound = Manager.createPlayer(this.getClass().getResourceAsStream("/go.amr"), "audio/amr");
            goSound.realize();
            goSound.prefetch();
        } catch (Exception e) {
        }

        try {
            fireSound = Manager.createPlayer(this.getClass().getResourceAsStream("/fire.amr"), "audio/amr");
            fireSound.realize();
            fireSound.prefetch();
        } catch (Exception e) {
        }

        try {
            dieSound = Manager.createPlayer(this.getClass().getResourceAsStream("/die1.amr"), "audio/amr");
            dieSound.realize();
            dieSound.prefetch();
        } catch (Exception e) {
        }

        try {
            grenadeSound = Manager.createPlayer(this.getClass().getResourceAsStream("/granade.amr"), "audio/amr");
            grenadeSound.realize();
            grenadeSound.prefetch();
        } catch (Exception e) {
        }

        Tank.loadSounds();
        // With false, the options record is read, replacing difficulty and volume when a saved
        // record exists.
        doSaveGameOptions(false);
        // Resumes a level stopped by pauseApp. loading is false at this point, so run skips its
        // wait loop and goes straight into the frame loop.
        if (levelPaused) {
            levelPaused = false;
            gameThread = new Thread(gameCanvas);
            gameThread.start();
        }
    }

    /**
     * Frees the sound players and ends the game loop. The loop thread sees running false after its
     * current frame and returns.
     */
    public void pauseApp() {
    	Tank.releaseSounds();
        try {
            grenadeSound.close();
        } catch (Exception e) {
        }
        try {
            dieSound.close();
        } catch (Exception e) {
        }
        dieSound = null;
        try {
            fireSound.close();
        } catch (Exception e) {
        }
        fireSound = null;
        try {
            goSound.close();
        } catch (Exception e) {
        }
        goSound = null;
        // a level that is being played goes on when the application resumes
        levelPaused = gameThread != null && !loading;
        gameCanvas.running = false;
        if (gameThread != null) {
            // notify may only be called while holding the object's monitor, which is why it sits
            // inside a synchronized block on the same thread object.
            synchronized(gameThread) {
                gameThread.notify();
            }
        }
        // Clearing the reference lets the next startGame or startApp create a fresh loop thread.
        gameThread = null;
    }

    public void destroyApp(boolean unconditional) {
    	SoundManager.release();
    }

    /**
     * Switches to the game canvas and drops the menu for garbage collection. A new loop thread is
     * started only when none is running; while loading is still true that thread just shows the
     * loading text. A GameStarter thread is then started on the same canvas.
     */
    public void startGame() {
    	SoundManager.release();
        display.setCurrent(gameCanvas);
        menu = null;
        System.gc();

        if (gameThread == null) {
            gameThread = new Thread(gameCanvas);
            gameThread.start();
        }

        (new GameStarter(gameCanvas)).start();
    }

    /**
     * Replays the current level when drawEnemyStatus left mapComplete false. For example, after
     * finishing level 5 with every tank destroyed, level becomes 6, which is above maxLevel, so
     * the game over screen is shown and nothing is saved.
     */
    private void nextLevel() {
        if (mapComplete) {
            level++;
        }
        if (level > maxLevel) {
            gameCanvas.showGameOver();
            return;
        }
        // The state is saved before loading starts, so the record holds the new level number with
        // the ammo, grenades, lives and health carried into it.
        doSaveGameState(true);
        loading = true;
        startGame();
    }

    public void showMenu() {
        menu = new MenuListener(this, false);
        display.setCurrent(menu);
        System.gc();
    }

    /**
     * The alert has no timeout and stays up until the user dismisses it; after that the display
     * goes back to the screen that was shown before it.
     */
    public void displayError(String message) {
        Alert alert = new Alert("Error", message, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert);
    }

    /**
     * Does nothing until startApp has created the SoundManager.
     */
    public final void playSound(Player sound) {
        if (soundManager != null) {
            soundManager.play(sound);
        }
    }

    public final void playGoSound() {
        if (soundEnabled) {
            playSound(goSound);
        }
    }

    public final void playDieSound() {
        if (soundEnabled) {
            playSound(dieSound);
        }
    }

    public final void playGrenadeSound() {
        if (soundEnabled) {
            playSound(grenadeSound);
        }
    }

    /**
     * canFire is cleared in both branches, and keyPressed refuses to fire while it is false.
     * Without sound, a helper thread sets it back after 300 ms, which limits shots to about one
     * every 300 ms. With sound, it stays false until enableFire is called.
     */
    public final void playFireSound() {
        if (soundEnabled) {
            gameCanvas.canFire = false;
            playSound(fireSound);
        } else {
            gameCanvas.canFire = false;
            Thread doClick = new Thread() {
                public final void run() {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                    }
                    gameCanvas.canFire = true;
                }
            };
            doClick.start();
        }
    }

    public final void enableFire() {
        gameCanvas.canFire = true;
    }

    public final void enableSound() {
        soundEnabled = true;
    }

    public final void disableSound() {
        soundEnabled = false;
    }

    /**
     * The parameter shadows the level field, so the current game level is left unchanged. Both
     * options are saved, and then the menu and dialog text are reloaded.
     */
    public final void setDifficulty(int level) {
        difficulty = level;
        doSaveGameOptions(true);
        MenuLoader.loadMenu();
        DialogLoader.load();
    }

    public final void setVolume(int level) {
        volume = level;
        doSaveGameOptions(true);
    }

    /**
     * Acts only while the end screen is shown. The old canvas's loop is told to stop, and a new
     * canvas that needs its own sprites and loading phase replaces it before the menu comes back.
     */
    public void doLeftSoftKey() {
        if (display.getCurrent() == endScreen) {
            endScreen = null;
            // the new game gets a loop and sprites of its own
            gameCanvas.running = false;
            // Dropping the thread reference makes the next startGame start a loop for the new
            // canvas.
            gameThread = null;
            loadSprites = true;
            gameCanvas = null;
            System.gc();
            // The new canvas must wait in its loading loop until loadLevel has run for it.
            loading = true;
            gameCanvas = new GameCanvas();
            showMenu();
            return;
        }
    }

    public void doRightSoftKey() {
    }

    public void doFire () {
    }

    public void paint(Graphics g) {
        if (gameCanvas != null) {
            gameCanvas.paint(g);
        }
    }

    /**
     * Reads the whole resource into a buffer sized by available(), then decodes the image from the
     * bytes that start at offset 100, so the first 100 bytes of every resource loaded this way are
     * skipped.
     */
    public Image getPNG(String url) throws IOException {
        InputStream in = this.getClass().getResourceAsStream(url);
        byte[] buf = new byte[in.available()];
        try {
            new DataInputStream(in).readFully(buf);
        } finally {
            in.close();
        }
        return Image.createImage(buf, 100, buf.length - 100);
    }

    /**
     * Keeps one record in "game_state.rms", created on first use, holding five big-endian ints in
     * this order: level, ammo, grenades, lives, health, which is 20 bytes. The read order must
     * match the write order. Errors while reading or writing are ignored, and when no record
     * exists the fields keep their current values. The store is closed on both paths.
     */
    public void doSaveGameState(boolean doSave) {
        int i = 1;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("game_state.rms", true);
        } catch (RecordStoreException e) {
            return;
        }
        if (doSave) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeInt(level);
                dos.writeInt(gameCanvas.ammo);
                dos.writeInt(gameCanvas.grenades);
                dos.writeInt(gameCanvas.lives);
                dos.writeInt(gameCanvas.health);
                byte[] b = baos.toByteArray();
                // A new store has no records, so the first save adds one, which the record store
                // numbers 1; later saves overwrite record 1.
                if (rs.getNumRecords() > 0) {
                    rs.setRecord(i, b, 0, b.length);
                } else {
                    rs.addRecord(b, 0, b.length);
                }
            } catch (RecordStoreException re) {
            } catch (IOException io) {
            }
        } else {
            try {
                if (rs.getNumRecords() > 0) {
                    byte[] buf = rs.getRecord(i);
                    ByteArrayInputStream bais = new ByteArrayInputStream(buf);
                    DataInputStream dis = new DataInputStream(bais);
                    level = dis.readInt();
                    gameCanvas.ammo = dis.readInt();
                    gameCanvas.grenades = dis.readInt();
                    gameCanvas.lives = dis.readInt();
                    gameCanvas.health = dis.readInt();
                }
            } catch (RecordStoreException re) {
            } catch (IOException io) {
            }
        }
        try {
            rs.closeRecordStore();
        } catch (RecordStoreException ex) {
        }
    }

    /**
     * Same layout rules as the game state, with an 8-byte record in "game_options.rms" holding
     * difficulty and then volume.
     */
    public void doSaveGameOptions(boolean doSave) {
        int i = 1;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("game_options.rms", true);
        } catch (RecordStoreException e) {
            return;
        }
        if (doSave) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeInt(difficulty);
                dos.writeInt(volume);
                byte[] b = baos.toByteArray();
                if (rs.getNumRecords() > 0) {
                    rs.setRecord(i, b, 0, b.length);
                } else {
                    rs.addRecord(b, 0, b.length);
                }
            } catch (RecordStoreException re) {
            } catch (IOException io) {
            }
        } else {
            try {
                if (rs.getNumRecords() > 0) {
                    byte[] buf = rs.getRecord(i);
                    ByteArrayInputStream bais = new ByteArrayInputStream(buf);
                    DataInputStream dis = new DataInputStream(bais);
                    difficulty = dis.readInt();
                    volume = dis.readInt();
                }
            } catch (RecordStoreException re) {
            } catch (IOException io) {
            }
        }
        try {
            rs.closeRecordStore();
        } catch (RecordStoreException ex) {
        }
    }

    /**
     * The game screen and its loop. It shares the outer object's level, loading, loadSprites,
     * gameThread and display fields, and acts as listener for the continue screen and the
     * end-of-level popup it creates.
     */
    public final class GameCanvas extends Canvas implements Runnable, ScreenListener {

        /**
         * Captured in the constructor before full-screen mode is switched on. loadLevel passes it
         * to LevelMap, and run uses it for the right scroll limit, while paint uses a local copy
         * of the current getWidth().
         */
        private final int screenWidth;
        private LevelMap levelMap;
        private LayerDrawer ground;
        /**
         * Each sheet holds its animation frames side by side. Frame widths are the sheet width
         * divided by the frame count, and drawing shifts the sheet left by (frame - 1) widths
         * inside a clip one frame wide.
         */
        public Image heroImage;
        public Image heroUpImage;
        public Image heroDownImage;
        public Image heroJumpImage;
        public Image heroDownThrowImage;
        public Image heroThrowImage;
        public Image wayImage;
        public Image airImage;
        public Image mountImage;
        public Image smokeImage;
        public Image grenadeImage;
        public Image explosionImage;
        public Image deathImage1;
        public Image deathImage2;
        public Image heroLeftImage;
        public Image heroLeftUpImage;
        public Image heroLeftDownImage;
        public Image heroLeftJumpImage;
        public Image fireImage;
        public Image fireUpImage;
        public Image countHeroImage;
        public Image countAmmoImage;
        public Image digitsImage;
        /**
         * Fall speed of a thrown grenade in pixels per frame; it grows by 4 each frame in flight
         * and is reset to 8 when the grenade lands.
         */
        public int grenadeSpeed = 8;
        /**
         * Counts frames spent on the last frame of a death animation; after more than 6, run shows
         * the continue screen or the game lost screen.
         */
        public int endCounter = 0;
        public int ammoRegenCounter = 0;
        /**
         * One number for pose and frame: 1-6 running, 7-8 standing, 9-13 aiming up, 14-19
         * crouching, 20-31 jumping, 32-43 throwing, 44-55 crouched throwing, and 56-64 or 65-72
         * for the two dying animations. run advances it, key handlers jump between ranges, and
         * paint and collidesWith choose the sprite sheet from it.
         */
        public int heroState = 8;
        /**
         * World x of the left edge of the screen in pixels. smokeX, grenadeX and explosionX are
         * screen positions, so every change to scrollX moves them by the same amount in the
         * opposite direction.
         */
        public int scrollX;
        public int deathDrift = 0;
        /**
         * 0 is set by the fire key, run moves it to 1 and spawns the shot then, paint shows the
         * muzzle flash while it is below 2, and it rests at 4.
         */
        public int fireFrame = 4;
        /**
         * Landing dust: 1 starts it and anchors it under the hero, run advances it, paint draws
         * frames 1 to 7, and it rests at 8.
         */
        public int smokeFrame = 8;
        public int smokeX = 0;
        /**
         * 6 means no grenade. 0 is set at the end of a throw; paint turns 0 into 1 and places the
         * grenade, and run then cycles it through 1 to 5 until the grenade lands.
         */
        public int grenadeFrame = 6;
        public int grenadeX = 0;
        public int grenadeHeight = 0;
        /**
         * 9 means idle; landing sets 1, which makes run play the blast sound and destroy nearby
         * tanks. Frames 1 to 8 are drawn.
         */
        public int explosionFrame = 9;
        public int explosionX = 0;
        /**
         * Screen shift of the hero from its home spot: heroX is getWidth()/3 - heroWidth/2 +
         * extraOffset. Moving changes this instead of scrollX when the world cannot or should not
         * scroll.
         */
        public int extraOffset;
        public int heroX;
        public int heroY;
        public int mountWidth;
        public int wayWidth;
        public int heroWidth;
        public int smokeWidth;
        public int grenadeWidth;
        public int explosionWidth;
        /**
         * The three standing heights for the ground, a box top and a higher ledge. loadLevel sets
         * them 30, 54 and 74 pixels above the bottom of the screen.
         */
        public int groundY;
        public int ledgeY;
        public int topLedgeY;
        public int fireWidth;
        public int digitWidth;
        public int digitHeight;
        public int health = 100;
        public int lives = 5;
        public int grenades = 4;
        public int ammo = 10 * 12;
        /**
         * Muzzle position per pose, indexed by heroState - 1 for states 1 to 31, as pixel offsets
         * from the hero's anchor. They are read from "/fire.txt" once per canvas.
         */
        public int fireOffsetX[] = new int[31];
        public int fireOffsetY[] = new int[31];
        /**
         * Countdown in milliseconds, set to 3000 for each level. Keys are ignored while it is
         * positive, and -3000 marks that the go sound has already played.
         */
        public long timeLeft;
        public boolean running;
        /**
         * True while a jump also moves sideways, and set again by left or right pressed during a
         * jump; releasing the direction clears it.
         */
        public boolean jumping;
        public boolean facingRight = true;
        /**
         * Set by key 6 while crouched; the next tile check lets the hero drop off instead of
         * blocking, and every tile check clears it.
         */
        public boolean stepDown = false;
        public boolean canFire = true;
        public Tank enemies[];
        public ScrollBox obstacles[];

        public GameCanvas() {
            screenWidth = super.getWidth();
            this.setFullScreenMode(true);
        }

        /**
         * Resets the per-level state, builds the map and its tile renderer, creates the tank wave
         * and box set for the current level, and loads the road image. Sprite sheets load only on
         * the first call for this canvas; the method ends by clearing loading, which releases run
         * from its wait loop. Levels 3 and 4 reuse the level 1 tiles and road, and level 5 reuses
         * the level 2 ones.
         */
        public final void loadLevel() {
            grenades = 4;
            timeLeft = 3000;
            int screenHeight = getHeight();
            // heroY is 0 only on a fresh canvas, so the three heights are computed once, and later
            // levels keep the hero's current height.
            if (heroY == 0) {
                groundY = screenHeight - 30;
                ledgeY = screenHeight - 54;
                topLedgeY = screenHeight - 74;
                heroY = groundY;
            }
            scrollX = 0;
            heroX = 0;
            extraOffset = 0;
            heroState = 8;
            InputStream in = this.getClass().getResourceAsStream("/level" + level + ".fma");
            try {
                MapData data = MapLoader.load(in);
                TileRenderer tr = null;
                switch (level) {
                    case 1:
                        tr = new TileRenderer(data, "/level" + level + ".png", false);
                        break;
                    case 2:
                        tr = new TileRenderer(data, "/level" + level + ".png", false);
                        break;
                    case 3:
                        tr = new TileRenderer(data, "/level1.png", false);
                        break;
                    case 4:
                        tr = new TileRenderer(data, "/level1.png", false);
                        break;
                    case 5:
                        tr = new TileRenderer(data, "/level2.png", false);
                        break;
                }
                // 14 * 14 is 196, the same map height used for baseY below and by the blocking
                // checks.
                this.levelMap = new LevelMap(data, tr, screenWidth, 14 * 14);
                ground = levelMap.layers[0];
                in.close();
            } catch (IOException e) {
            }
            // Places the 196-pixel map 16 pixels above the bottom of the screen. For example, a
            // 320-pixel screen gives 320 - 196 - 16 = 108. Screens shorter than 212 pixels clamp
            // it to 0.
            int baseY = screenHeight - 196 - 16;
            if (baseY < 0) {
                baseY = 0;
            }
            ground.setBaseY(baseY);
            MapLayer layer = ground.layer;
            switch(level) {
                case 1:
                    enemies = Tank.createWave1(screenHeight, layer.pixelWidth);
                    obstacles = ScrollBox.createBoxSetA();
                    break;
                case 2:
                    enemies = Tank.createWave2(screenHeight, layer.pixelWidth);
                    obstacles = ScrollBox.createBoxSetB();
                    break;
                case 3:
                    enemies = Tank.createWave3(screenHeight, layer.pixelWidth);
                    obstacles = ScrollBox.createBoxSetC();
                    break;
                case 4:
                    enemies = Tank.createWave4(screenHeight, layer.pixelWidth);
                    obstacles = ScrollBox.createBoxSetD();
                    break;
                case 5:
                    // Unlike the other waves, wave 5 is built without the layer's pixel width.
                    enemies = Tank.createWave5(screenHeight);
                    obstacles = ScrollBox.createBoxSetE();
                    break;
            }
            try {
                switch (level) {
                    case 1:
                        wayImage = getPNG("/way" + level + ".png");
                        break;
                    case 2:
                        wayImage = getPNG("/way" + level + ".png");
                        break;
                    case 3:
                        wayImage = getPNG("/way1.png");
                        break;
                    case 4:
                        wayImage = getPNG("/way1.png");
                        break;
                    case 5:
                        wayImage = getPNG("/way2.png");
                        break;
                }
            } catch (IOException e) {
            }
            wayWidth = wayImage.getWidth();

            // sprites and the fire table are loaded only once
            if (loadSprites == false) {
                loading = false;
                return;
            }

            // Each of the 31 records takes 7 bytes: two digit characters for x, one separator
            // byte, two digit characters for y, and two trailing bytes. For a record with the
            // digits 12 and 34, fireOffsetX gets 12 and fireOffsetY gets 34.
            byte buf[] = new byte[2];
            in = this.getClass().getResourceAsStream("/fire.txt");
            try {
                for (int i = 0; i < 31; i++) {
                    in.read(buf, 0, 2);
                    fireOffsetX[i] = Integer.parseInt(new String(buf));
                    in.read(buf, 0, 1);
                    in.read(buf, 0, 2);
                    fireOffsetY[i] = Integer.parseInt(new String(buf));
                    in.read(buf, 0, 2);
                }
                in.close();
            } catch (IOException e) {
            }

            // load normal
            try {
                heroImage = getPNG("/hero.png");
            } catch (IOException e) {
            }
            // The hero sheet holds 8 frames; this width is used for every hero pose, for collision
            // boxes and for positioning.
            heroWidth = heroImage.getWidth() / 8;

            // load aiming up
            try {
                heroUpImage = getPNG("/hero_up.png");
            } catch (IOException e) {
            }
            // load squatting
            try {
                heroDownImage = getPNG("/hero_down.png");
            } catch (IOException e) {
            }
            // load jumping
            try {
                heroJumpImage = getPNG("/hero_jump.png");
            } catch (IOException e) {
            }
            // load crouched throwing
            try {
                heroDownThrowImage = getPNG("/hero_down_throw.png");
            } catch (IOException e) {
            }
            // load throwing
            try {
                heroThrowImage = getPNG("/hero_throw.png");
            } catch (IOException e) {
            }
            // load left
            try {
                heroLeftImage = getPNG("/hero_l.png");
            } catch (IOException e) {
            }
            // load hero left aiming up
            try {
                heroLeftUpImage = getPNG("/hero_l_up.png");
            } catch (IOException e) {
            }
            // load hero left squatting
            try {
                heroLeftDownImage = getPNG("/hero_l_down.png");
            } catch (IOException e) {
            }
            // load hero left jumping
            try {
                heroLeftJumpImage = getPNG("/hero_l_jump.png");
            } catch (IOException e) {
            }
            // load smoke
            try {
                smokeImage = getPNG("/smoke.png");
            } catch (IOException e) {
            }
            // 7 dust frames, 5 grenade frames, 8 explosion frames and 6 shot frames; each sheet is
            // divided the same way.
            smokeWidth = smokeImage.getWidth() / 7;

            // load grenade
            try {
                grenadeImage = getPNG("/granade.png");
            } catch (IOException e) {
            }
            grenadeWidth = grenadeImage.getWidth() / 5;

            // load explosion
            try {
                explosionImage = getPNG("/explosion.png");
            } catch (IOException e) {
            }
            explosionWidth = explosionImage.getWidth() / 8;

            // load dying
            try {
                deathImage1 = getPNG("/d1.png");
            } catch (IOException e) {
            }
            try {
                deathImage2 = getPNG("/d2.png");
            } catch (IOException e) {
            }

            // load shots
            try {
                fireImage = getPNG("/fire.png");
            } catch (IOException e) {
            }
            fireWidth = fireImage.getWidth() / 6;

            // load upper shots
            try {
                fireUpImage = getPNG("/fire_up.png");
            } catch (IOException e) {
            }

            try {
                mountImage = getPNG("/mount.png");
            } catch (IOException e) {
            }
            mountWidth = mountImage.getWidth();

            // load sky
            try {
                airImage = getPNG("/air.png");
            } catch (IOException e) {
            }
            try {
                countHeroImage = getPNG("/count_hero.png");
            } catch (IOException e) {
            }
            try {
                countAmmoImage = getPNG("/count_ammo.png");
            } catch (IOException e) {
            }
            try {
                digitsImage = getPNG("/digits.png");
            } catch (IOException e) {
            }
            digitHeight = digitsImage.getHeight();
            // The digits sheet holds 13 glyphs. Digit d is drawn from slot d + 1, and paint also
            // draws slot 0 before lives and slot 11 after health.
            digitWidth = digitsImage.getWidth() / 13;

            // later levels reuse the loaded sprites
            loadSprites = false;
            loading = false;
        }

        /**
         * Picks one of the two death animations at random, with state 56 or 65, takes a life and
         * zeroes health; run then plays the animation and decides between the continue screen and
         * the game lost screen.
         */
        private void die() {
            Random rand = new Random();
            if (Math.abs(rand.nextInt()) % 2 == 0) {
                heroState = 56;
            } else {
                heroState = 65;
            }
            lives--;
            health = 0;
            playDieSound();
        }

        /**
         * Tests whether a shot lies strictly inside the hero's box in world coordinates. The
         * height comes from the sheet of the current pose, and the width is one frame. The box
         * lies right of the anchor when facing right and left of it when facing left, matching how
         * paint draws the hero. States 1 to 8 use the plain hero sheet.
         */
        private boolean collidesWith(Sparkle sparkle) {
            Image heroNormalImage = heroImage;
            int heroBottom = heroY;
            int heroTop;
            int heroLeft;
            int heroRight;
            if (heroState > 8 && heroState < 14) {
                heroNormalImage = heroUpImage;
            }
            if (heroState > 13 && heroState < 20) {
                heroNormalImage = heroDownImage;
            }
            if (heroState > 19 && heroState < 32) {
                heroNormalImage = heroJumpImage;
            }
            if (heroState > 31 && heroState < 44) {
                heroNormalImage = heroThrowImage;
            }
            if (heroState > 43 && heroState < 56) {
                heroNormalImage = heroDownThrowImage;
            }
            heroTop = heroBottom - heroNormalImage.getHeight();
            if (facingRight) {
                heroLeft = scrollX + heroX;
                heroRight = scrollX + heroX + heroWidth;
            } else {
                heroRight = scrollX + heroX;
                heroLeft = scrollX + heroX - heroWidth;
            }
            if (sparkle.y < heroBottom && sparkle.y > heroTop
                    && sparkle.x > heroLeft && sparkle.x < heroRight) {
                return true;
            }
            return false;
        }

        private boolean isDying() {
            if (heroState > 55) {
                return true;
            }
            return false;
        }

        /**
         * Only sparkles whose active flag is false are tested. Each hit removes the sparkle and
         * costs 0 to 49 health, so several hits in one frame add up. The loop stops as soon as a
         * hit starts a death animation.
         */
        private void checkBulletHits(Vector sparkles) {
            if (isDying()) {
                return;
            }
            Random rand = new Random();
            // Walk backwards so removals do not skip the following element.
            for (int i = sparkles.size() - 1; i >= 0 && !isDying(); i--) {
                Sparkle sparkle = (Sparkle) sparkles.elementAt(i);
                if (!sparkle.active) {
                    if (collidesWith(sparkle)) {
                        int damage = Math.abs(rand.nextInt()) % 50;
                        health = health - damage;
                        if (health <= 0) {
                            die();
                        }
                        sparkles.removeElement(sparkle);
                    }
                }
            }
        }

        /**
         * Looks up the tile at the hero's feet, using 64 by 28 pixel tiles. For example, with
         * baseY 108, heroY 290 and testX 200, the tile is at column 3 and row (290 - 108) / 28 =
         * 6. It returns false below the map or past its right edge. A true result makes
         * updateHeroPosition stop before the box and falling checks.
         */
        private boolean blockedRight(int testX) {
            int baseY = ground.baseY;
            MapLayer layer = ground.layer;
            int tx, ty, offset, tile;
            int minY = heroY;
            if (minY > baseY + 196) {
                return false;
            }
            if (testX >= layer.pixelWidth) {
                return false;
            }
            tx = testX / 64;
            offset = minY - baseY;
            ty = offset / 28;
            tile = layer.getTile(tx, ty);

            // while jumping, the tile at head height is checked first
            if (heroState == 26) {
                minY -= 42;
                offset = minY - baseY;
                ty = offset / 28;
                if (tileRightEffect(layer.getTile(tx, ty), baseY, minY)) {
                    return true;
                }
            }
            return tileRightEffect(tile, baseY, minY);
        }

        /**
         * Applies the effect of a tile for levels that use this table. The first two groups snap
         * heroY onto the tile row, 14 or 24 pixels below the row's top, end a rising jump by
         * moving state 26 to 28, and block the step unless stepDown is set. For example, with
         * baseY 108 and minY 290, the row top is 108 + 168, so heroY becomes 290 in the first
         * group. The last two groups shift the view 8 pixels either way unless the hero is
         * crouched at state 19.
         */
        private boolean tileRightEffect(int tile, int baseY, int minY) {
            int offset;
            switch (tile) {
                case 4:
                case 5:
                case 9:
                case 24:
                case 32: {
                    if (heroState == 26) // jumping
                    {
                        heroState = 28;
                    }
                    offset = minY - baseY;
                    heroY = baseY + (offset / 28 * 28) + 14;
                    // A stepping-down hero in the first group is moved 12 pixels lower and allowed
                    // through, so the falling code can take it further.
                    if (stepDown) {
                        heroY = heroY + 12;
                        stepDown = false;
                        return false;
                    }
                    stepDown = false;
                    return true;
                }
                case 33:
                case 34:
                case 41:
                case 47:
                case 50:
                case 54:
                case 55: {
                    if (heroState == 26) // jumping
                    {
                        heroState = 28;
                    }
                    offset = minY - baseY;
                    heroY = baseY + (offset / 28 * 28) + 24;
                    if (stepDown) {
                        stepDown = false;
                        return false;
                    }
                    stepDown = false;
                    return true;
                }
                case 49:
                case 23: {
                    stepDown = false;
                    if (heroState != 19) {
                        scrollX += 8;
                        smokeX -= 8;
                        grenadeX -= 8;
                        explosionX -= 8;
                        return true;
                    }
                    break;
                }
                case 11:
                case 48: {
                    stepDown = false;
                    if (heroState != 19) {
                        scrollX -= 8;
                        smokeX += 8;
                        grenadeX += 8;
                        explosionX += 8;
                        return true;
                    }
                    break;
                }
            }
            stepDown = false;
            return false;
        }

        /**
         * Same lookup as blockedRight, using the tileLeftEffect table. Which table applies depends
         * on the level, not on the hero's facing.
         */
        private boolean blockedLeft(int testX) {
            int baseY = ground.baseY;
            MapLayer layer = ground.layer;
            int tx, ty, offset, tile;
            int minY = heroY;
            if (minY > baseY + 196) {
                return false;
            }
            if (testX >= layer.pixelWidth) {
                return false;
            }
            tx = testX / 64;
            offset = minY - baseY;
            ty = offset / 28;
            tile = layer.getTile(tx, ty);
            // while jumping, the tile at head height is checked first
            if (heroState == 26) {
                minY -= 42;
                offset = minY - baseY;
                ty = offset / 28;
                if (tileLeftEffect(layer.getTile(tx, ty), baseY, minY)) {
                    return true;
                }
            }
            return tileLeftEffect(tile, baseY, minY);
        }

        /**
         * Mirrors tileRightEffect with a different set of tile numbers for the snap, block and
         * shift groups.
         */
        private boolean tileLeftEffect(int tile, int baseY, int minY) {
            int offset;
            switch (tile) {
                case 18:
                case 5:
                case 6:
                case 31: {
                    if (heroState == 26) // jumping
                    {
                        heroState = 28;
                    }
                    offset = minY - baseY;
                    heroY = baseY + (offset / 28 * 28) + 14;
                    if (stepDown) {
                        heroY = heroY + 12;
                        stepDown = false;
                        return false;
                    }
                    stepDown = false;
                    return true;
                }
                case 32:
                case 33:
                case 41:
                case 50:
                case 52:
                case 57:
                case 58: {
                    if (heroState == 26) // jumping
                    {
                        heroState = 28;
                    }
                    offset = minY - baseY;
                    heroY = baseY + (offset / 28 * 28) + 24;
                    if (stepDown) {
                        stepDown = false;
                        return false;
                    }
                    stepDown = false;
                    return true;
                }
                case 70:
                case 17: {
                    stepDown = false;
                    if (heroState != 19) {
                        scrollX += 8;
                        smokeX -= 8;
                        grenadeX -= 8;
                        explosionX -= 8;
                        return true;
                    }
                    break;
                }
                case 51:
                case 15: {
                    stepDown = false;
                    if (heroState != 19) {
                        scrollX -= 8;
                        smokeX += 8;
                        grenadeX += 8;
                        explosionX += 8;
                        return true;
                    }
                    break;
                }
            }
            stepDown = false;
            return false;
        }

        /**
         * Moves the hero against the screen edges, the tile map, the boxes and gravity, in that
         * order; each stage that handles the hero returns early. Reaching the right screen edge
         * while facing right stops the loop and shows the end-of-level popup, whose soft key leads
         * to nextLevel.
         */
        private void updateHeroPosition() {
            if (facingRight == false) {
                // The left edge is clamped by raising extraOffset by the overshoot, so the
                // recomputed heroX in run stays on screen.
                if (heroX < heroWidth / 2) {
                    extraOffset += heroWidth / 2 - heroX;
                    heroX = heroWidth / 2;
                }
            }
            if (facingRight == true) {
                if (heroX > getWidth() - heroWidth / 2) {
                    extraOffset -= heroX - (getWidth() - heroWidth / 2);
                    heroX = getWidth() - heroWidth / 2;
                    running = false;
                    if (gameThread != null) {
                        synchronized (gameThread) {
                            gameThread.notify();
                        }
                    }
                    gameThread = null;
                    popup = new Popup(DialogLoader.dialogs, 6, 4, this);
                    display.setCurrent(popup);
                    return;
                }
            }
            int testX;
            if (facingRight) {
                // The probe point sits a third of a frame ahead of the anchor in the facing
                // direction, in world coordinates.
                testX = scrollX + heroX + heroWidth / 3;
            } else {
                testX = scrollX + heroX - heroWidth / 3;
            }
            // Levels 2 and 5 use the left-hand tile table, and the other levels use the right-hand
            // one.
            switch (level) {
                case 1:
                    if (blockedRight(testX)) {
                        return;
                    }
                    break;
                case 2:
                    if (blockedLeft(testX)) {
                        return;
                    }
                    break;
                case 3:
                    if (blockedRight(testX)) {
                        return;
                    }
                    break;
                case 4:
                    if (blockedRight(testX)) {
                        return;
                    }
                    break;
                case 5:
                    if (blockedLeft(testX)) {
                        return;
                    }
                    break;
            }
            if (facingRight) {
                testX = scrollX + heroX + 2 * heroWidth / 3;
            } else {
                testX = scrollX + heroX;
            }
            ScrollBox nearestBox = ScrollBox.findNearest(obstacles, testX);
            // diff is negative once the probe has passed the nearest box's x + 8. For example, a
            // box at 400 and a probe at 420 give diff = -12, which is inside while 12 <=
            // ScrollBox.width + heroWidth / 3. The heroY >= topLedgeY test skips the box code
            // while the hero is above the top ledge.
            int diff = nearestBox.x - testX + 8;
            if (diff < 0 && Math.abs(diff) <= ScrollBox.width + heroWidth / 3 && heroY >= topLedgeY) {
                // test for ground box
                if (heroY == groundY && Math.abs(diff) < 21 && heroState == 26) {
                    heroY = ledgeY;
                    heroState = 28;
                    return;
                }
                // test for top box
                if (heroY == ledgeY && facingRight == false) {
                    if (diff >= 0) {
                        heroY = groundY;
                    }
                    return;
                }
                if (heroY == ledgeY && facingRight == true) {
                    // From the box top, facing right, the distance is measured 20 pixels further
                    // in; a jump at state 26 in range climbs to the top ledge.
                    diff += 20;
                    if (Math.abs(diff) < heroWidth / 3 + ScrollBox.width - 20 && heroState == 26) {
                        heroY = topLedgeY;
                        heroState = 28;
                        return;
                    }
                }
                // test for top ledge
                if (heroY == topLedgeY && facingRight == true) {
                    return;
                }
                if (heroY == topLedgeY && facingRight == false) {
                    // Facing left on the top ledge within 32 pixels of the box drops the hero back
                    // to box height.
                    if (Math.abs(diff) < 32) {
                        heroY = ledgeY;
                    }
                    return;
                }
                if (facingRight == false) {
                    // Walking left into a box more than 32 pixels deep adds back 8 pixels, which
                    // cancels the 8-pixel step run has just taken.
                    if (Math.abs(diff) > 32) {
                        extraOffset += 8;
                    }
                    return;
                }
                // Walking right on the ground into a box scrolls the view back by the overlap. For
                // example, diff = -12 lowers scrollX by 12 so the probe sits at the box edge
                // again, and the screen-space effects move with it.
                scrollX += diff;
                smokeX -= diff;
                grenadeX -= diff;
                explosionX -= diff;
                return;
            } else {
                // With no box under it, the hero falls 12 pixels per frame down to the ground.
                // From the top ledge, which is 44 pixels up, that takes 4 frames, with the last
                // step clamped.
                heroY = heroY + 12;
                if (heroY > groundY) {
                    heroY = groundY;
                }
            }
        }

        /**
         * Draws from back to front: tiled sky, mountains, the road, then either the loading screen
         * or the map, boxes, tanks, hero, muzzle flash, dust, grenade, explosion, shots, HUD and
         * countdown. Every sprite uses a clip one frame wide, and the clip is reset before the
         * shots and HUD.
         */
        public final void paint(Graphics g) {
            int screenHeight = getHeight();
            int screenWidth = getWidth();

            if (airImage != null) {
                for (int i = 0; i < screenWidth; i += airImage.getWidth()) {
                    g.drawImage(airImage, i, 0, Graphics.TOP | Graphics.LEFT);
                }
            }

            // mountains
            if (mountImage != null) {
                // The mountains scroll at a quarter of the map speed, since 2 * scrollX / 8 is
                // scrollX / 4. For example, scrollX 100 gives o = -25 % mountWidth, and the
                // negative remainder keeps the first copy starting at or left of 0, so the row
                // covers the left edge.
                int o = 2 * scrollX / 8;
                o = (-1) * o % mountWidth;
                for (int i = 0; o + i < screenWidth; i += mountWidth) {
                    g.drawImage(mountImage, o + i, screenHeight - 67, Graphics.BOTTOM | Graphics.LEFT);
                }
            }

            if (wayImage != null) {
                int o = (-1) * scrollX % wayWidth;
                for (int i = 0; o + i < screenWidth; i += wayWidth) {
                    g.drawImage(wayImage, o + i, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                }
            }

            // The loading screen covers the backgrounds just drawn. The text is shown on even
            // heroX only, and run's wait loop adds 1 to heroX every 300 ms, so the text blinks.
            if (loading) {
                g.setColor(0x000000);
                g.fillRect(0, 0, getWidth(), getHeight());
                if (heroX % 2 == 0) {
                    g.setColor(0xf8c810);
                    g.drawString("Level " + level + " is loading...", getWidth() / 2, getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
                }
                return;
            }
            ground.setScrollX(scrollX);
            ground.draw(g, false);
            // draw obstacles
            for (int i = 0; i < obstacles.length; i++) {
                obstacles[i].drawClipped(g, scrollX, groundY + 5);
            }
            // draw enemies
            for (int i = 0; i < enemies.length; i++) {
                enemies[i].draw(g, scrollX);
            }

            // draw OUR HERO
            Image heroNormalImage = heroImage;
            // frameX is 1-based. Left-facing sheets count from their far end, so running state 3
            // facing left shows frame 9 - 3 = 6. The throw poses use the right-facing sheets in
            // both directions.
            int frameX = heroState;
            if (facingRight == false) {
                heroNormalImage = heroLeftImage;
                frameX = 9 - heroState;
            }
            if (heroState > 8 && heroState < 14) {
                if (facingRight) {
                    heroNormalImage = heroUpImage;
                    frameX = heroState - 8;
                } else {
                    heroNormalImage = heroLeftUpImage;
                    frameX = 6 - (heroState - 8);
                }
            }
            if (heroState > 13 && heroState < 20) {
                if (facingRight) {
                    heroNormalImage = heroDownImage;
                    frameX = heroState - 13;
                } else {
                    heroNormalImage = heroLeftDownImage;
                    frameX = 7 - (heroState - 13);
                }
            }
            if (heroState > 19 && heroState < 32) {
                if (facingRight) {
                    heroNormalImage = heroJumpImage;
                    frameX = heroState - 19;
                } else {
                    heroNormalImage = heroLeftJumpImage;
                    frameX = 13 - (heroState - 19);
                }
            }
            if (heroState > 31 && heroState < 44) {
                heroNormalImage = heroThrowImage;
                frameX = heroState - 31;
            }
            if (heroState > 43 && heroState < 56) {
                heroNormalImage = heroDownThrowImage;
                frameX = heroState - 43;
            }
            if (heroState > 55 && heroState < 65) {
                heroNormalImage = deathImage1;
                frameX = heroState - 55;
                // run lowers deathDrift by 4 per frame and recomputes heroX every frame, so adding
                // it here shifts the body by the total drift so far.
                heroX += deathDrift;
            }
            if (heroState > 64 && heroState < 73) {
                heroNormalImage = deathImage2;
                frameX = heroState - 64;
            }

            if (facingRight) {
                // The clip ends at heroY, so nothing of the sheet shows below the hero's feet.
                g.setClip(heroX, 0, heroWidth, heroY);
                g.drawImage(heroNormalImage, (-1) * heroWidth * (frameX - 1) + heroX, heroY, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                g.setClip(heroX - heroWidth, 0, heroWidth, heroY);
                g.drawImage(heroNormalImage, (-1) * heroWidth * (frameX - 1) + heroX - heroWidth, heroY, Graphics.BOTTOM | Graphics.LEFT);
            }

            // draw fire effects
            if (heroState < 32) {
                int firePosY;
                firePosY = heroY - fireOffsetY[heroState - 1];
                if (fireFrame < 2) {
                    if (facingRight) {
                        int firePosX = heroX + fireOffsetX[heroState - 1];
                        if (heroState >= 9 && heroState <= 13) {
                            g.setClip(firePosX - fireWidth / 2, 0, fireWidth, heroY);
                            g.drawImage(fireUpImage, (-1) * fireWidth * (fireFrame - 1) + firePosX - fireWidth / 2, firePosY, Graphics.BOTTOM | Graphics.LEFT);
                        } else {
                            g.setClip(firePosX, 0, fireWidth, heroY);
                            g.drawImage(fireImage, (-1) * fireWidth * (fireFrame - 1) + firePosX, firePosY, Graphics.VCENTER | Graphics.LEFT);
                        }
                    } else {
                        int firePosX = heroX - fireOffsetX[heroState - 1];
                        if (heroState >= 9 && heroState <= 13) {
                            g.setClip(firePosX - fireWidth / 2, 0, fireWidth, heroY);
                            g.drawImage(fireUpImage, (-1) * fireWidth * (6 - fireFrame) + firePosX - fireWidth / 2, firePosY, Graphics.BOTTOM | Graphics.LEFT);
                        } else {
                            g.setClip(firePosX - fireWidth, 0, fireWidth, heroY);
                            g.drawImage(fireImage, (-1) * fireWidth * (6 - fireFrame) + firePosX - fireWidth, firePosY,
                                    Graphics.VCENTER | Graphics.LEFT);
                        }
                    }
                }
            }

            if (smokeFrame == 1) {
                if (facingRight) {
                    smokeX = heroX;
                } else {
                    smokeX = heroX - smokeWidth;
                }
            }
            if (smokeFrame < 8) {
                g.setClip(smokeX, 0, smokeWidth, heroY);
                g.drawImage(smokeImage, (-1) * smokeWidth * (smokeFrame - 1) + smokeX, heroY, Graphics.BOTTOM | Graphics.LEFT);
            }
            // A grenade requested by run starts at the hero's right edge. Its height above the
            // ground is 32 standing or 16 otherwise, plus the hero's height above the ground; a
            // standing hero on a box 24 pixels up gives 32 + 24 = 56.
            if (grenadeFrame == 0) {
                grenadeFrame = 1;
                grenadeX = heroX + heroWidth;
                if (heroState == 8) {
                    grenadeHeight = 32 - heroY + groundY;
                } else {
                    grenadeHeight = 16 - heroY + groundY;
                }
            }
            if (grenadeFrame < 6) {
                g.setClip(grenadeX, 0, grenadeWidth, groundY);
                g.drawImage(grenadeImage, (-1) * grenadeWidth * (grenadeFrame - 1) + grenadeX, groundY - grenadeHeight, Graphics.BOTTOM | Graphics.LEFT);
            }
            if (explosionFrame == 1) {
                // The explosion is placed once, when it starts, a third of its width left of where
                // the grenade landed.
                explosionX = grenadeX - explosionWidth / 3;
            }
            if (explosionFrame < 9) {
                g.setClip(explosionX, 0, explosionWidth, groundY);
                g.drawImage(explosionImage, (-1) * explosionWidth * (explosionFrame - 1) + explosionX, groundY, Graphics.BOTTOM | Graphics.LEFT);
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            Sparkle.renderAll(g, scrollX);
            g.drawImage(countAmmoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(countHeroImage, screenWidth / 2, 0, Graphics.TOP | Graphics.RIGHT);

            // draw lives
            int x = screenWidth / 2 + 2;
            g.setClip(x, 4, digitWidth, digitHeight);
            g.drawImage(digitsImage, x, 4, Graphics.TOP | Graphics.LEFT);
            x += digitWidth;
            g.setClip(x, 4, digitWidth, digitHeight);
            g.drawImage(digitsImage, (-1) * digitWidth * (lives + 1) + x, 4, Graphics.TOP | Graphics.LEFT);

            // draw grenades
            int digit;
            int x1 = 6 * screenWidth / 8;
            g.setClip(x1, 8, grenadeWidth, screenHeight);
            g.drawImage(grenadeImage, (-1) * 4 * grenadeWidth + x1, 8, Graphics.TOP | Graphics.LEFT);
            x1 += grenadeWidth;
            g.setClip(x1, 10, digitWidth, digitHeight);
            g.drawImage(digitsImage, x1, 10, Graphics.TOP | Graphics.LEFT);
            // Grenades are shown as two digits from the tens down; 4 grenades draw 0 and then 4.
            int part = 10;
            for (int i = 0; i < 2; i++) {
                x1 += digitWidth;
                g.setClip(x1, 10, digitWidth, digitHeight);
                digit = (grenades % (10 * part)) / part;
                g.drawImage(digitsImage, (-1) * digitWidth * (digit + 1) + x1, 10, Graphics.TOP | Graphics.LEFT);
                part = part / 10;
            }

            // draw ammo
            int x2 = countAmmoImage.getHeight() - 8;
            g.setClip(x2, 10, digitWidth, digitHeight);
            g.drawImage(digitsImage, x2, 10, Graphics.TOP | Graphics.LEFT);
            // Ammo is shown as three digits; 120 draws 1, 2 and 0. The starting x is taken from
            // the height of the ammo icon, minus 8.
            part = 100;
            for (int i = 0; i < 3; i++) {
                x2 += digitWidth;
                g.setClip(x2, 10, digitWidth, digitHeight);
                digit = (ammo % (10 * part)) / part;
                g.drawImage(digitsImage, (-1) * digitWidth * (digit + 1) + x2, 10, Graphics.TOP | Graphics.LEFT);
                part = part / 10;
            }

            // draw health
            int x3 = 3 * screenWidth / 8;
            int y3 = countHeroImage.getHeight() + 2;
            int health_cp = health;
            part = 100;
            for (int i = 0; i < 3; i++) {
                x3 += digitWidth;
                g.setClip(x3, y3, digitWidth, digitHeight);
                digit = (health_cp % (10 * part)) / part;
                g.drawImage(digitsImage, (-1) * digitWidth * (digit + 1) + x3, y3, Graphics.TOP | Graphics.LEFT);
                part = part / 10;
            }
            x3 += digitWidth;
            g.setClip(x3, y3, digitWidth, digitHeight);
            g.drawImage(digitsImage, (-1) * digitWidth * 11 + x3, y3, Graphics.TOP | Graphics.LEFT);

            // draw countdown
            if (timeLeft > 0 && (timeLeft % 1000) < 500) {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0xff0000);
                g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE));
                g.drawString("0:0" + (timeLeft / 1000), screenWidth / 2, 30, Graphics.TOP | Graphics.HCENTER);
            }
        }

        /**
         * Waits for loading to end, then runs fixed-rate frames until running is cleared. Each
         * frame advances effects, spawns the requested shot, steps heroState, handles a finished
         * death, moves the hero, updates tanks and shots, paints synchronously, checks hits and
         * paces to 150 ms. A loop ended by pauseApp keeps the level data for the resume.
         */
        public final void run() {
            while (loading) {
                heroX++;
                repaint();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
            }
            running = true;
            MapLayer layer = ground.layer;
            // Places the hero at a third of the screen, adjusted by extraOffset, once loading is
            // done.
            heroX = getWidth() / 3 - heroWidth / 2 + extraOffset;
            // Counts frames while standing; states 7 and 8 alternate every 7 frames.
            int runFrame = 1;

            while (running) {

                long startTime = System.currentTimeMillis();
                int testX;
                if (facingRight) {
                    // The hero's front edge in world coordinates, passed to every tank update.
                    testX = scrollX + heroX + heroWidth;
                } else {
                    testX = scrollX + heroX;
                }

                if (smokeFrame < 8) {
                    smokeFrame++;
                }
                // At the first explosion frame the tanks near the landing point are destroyed: the
                // world x of the grenade plus half an explosion width, at ground height.
                if (explosionFrame == 1) {
                    playGrenadeSound();
                    Tank.destroyNear(enemies, scrollX + grenadeX + (explosionWidth / 2), groundY);
                }
                if (explosionFrame < 9) {
                    explosionFrame++;
                }
                // Frames 1 to 5 cycle while in flight; 0 waits for paint to launch the grenade,
                // and 6 is idle.
                switch (grenadeFrame) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        grenadeFrame++;
                        break;
                    case 5:
                        grenadeFrame = 1;
                        break;
                }
                // The grenade moves 16 pixels forward per frame while falling faster each frame.
                // Starting 32 pixels up, the speed becomes 12, 16 and 20, giving heights 20, 4 and
                // -16, so it lands on the third frame and the explosion starts.
                if (grenadeFrame < 6) {
                    grenadeSpeed = grenadeSpeed + 4;
                    grenadeX = grenadeX + 16;
                    grenadeHeight = grenadeHeight - grenadeSpeed;
                    if (grenadeHeight <= 0) {
                        explosionFrame = 1;
                        grenadeFrame = 6;
                        grenadeSpeed = 8;
                    }
                }
                if (fireFrame < 4) {
                    fireFrame++;
                }
                // A new shot plays the fire sound, which clears canFire, and is spawned at the
                // muzzle in world coordinates. At state 13, fully aimed up, it is pulled a quarter
                // of a shot width back toward the hero; the fourth argument marks shots fired
                // upward.
                if (fireFrame == 1) {
                    playFireSound();
                    int firePosY;
                    firePosY = heroY - fireOffsetY[heroState - 1];
                    int firePosX;
                    if (facingRight) {
                        firePosX = scrollX + heroX + fireOffsetX[heroState - 1]
                                 - (heroState == 13 ? fireWidth / 4 : 0);
                    } else {
                        firePosX = scrollX + heroX - fireOffsetX[heroState - 1]
                                 + (heroState == 13 ? fireWidth / 4 : 0);
                    }
                    Sparkle.add(new Sparkle(firePosX, firePosY, facingRight, heroState >= 9 && heroState <= 13, true));
                }
                switch (heroState) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        if (facingRight) {
                            // Running right scrolls the world 8 pixels per frame while the hero is
                            // at or right of its home spot and the view has not reached the map's
                            // end. For example, a 2048-pixel map on a 176-pixel screen stops
                            // scrolling at 1872, and the hero then walks on screen. Running left
                            // moves only the hero.
                            if (extraOffset >= 0 && scrollX + 8 <= layer.pixelWidth - screenWidth) {
                                scrollX += 8;
                                smokeX -= 8;
                                grenadeX -= 8;
                                explosionX -= 8;
                            } else {
                                extraOffset += 8;
                            }
                        } else {
                            extraOffset -= 8;
                        }
                        ++heroState;
                        if (heroState > 6) {
                            heroState = 1;
                        }
                        break;
                    case 7:
                    case 8:
                        runFrame++;
                        if (runFrame > 7) {
                            runFrame = 1;
                            ++heroState;
                            if (heroState > 8) {
                                heroState = 7;
                            }
                        }
                        // Standing with no ammo refills 10 rounds once ammoRegenCounter passes 16,
                        // which is every 17 idle frames.
                        if (ammo == 0) {
                            ammoRegenCounter++;
                            if (ammoRegenCounter > 16) {
                                ammoRegenCounter = 0;
                                ammo = 10;
                            }
                        }
                        break;
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        ++heroState;
                        if (heroState > 13) {
                            heroState = 13;
                        }
                        break;
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                        ++heroState;
                        if (heroState > 19) {
                            heroState = 19;
                        }
                        break;
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                        // A sideways jump moves like running and lands at state 29 straight into
                        // running with dust. Otherwise control falls through to the next case, and
                        // a jump continues to 31 before returning to standing with dust.
                        if (jumping) {
                            if (facingRight) {
                                if (extraOffset >= 0 && scrollX + 8 <= layer.pixelWidth - screenWidth) {
                                    scrollX += 8;
                                    smokeX -= 8;
                                    grenadeX -= 8;
                                    explosionX -= 8;
                                } else {
                                    extraOffset += 8;
                                }
                            } else {
                                extraOffset -= 8;
                            }
                            if (heroState == 29) {
                                jumping = false;
                                heroState = 1;
                                smokeFrame = 1;
                                break;
                            }
                        }
                    case 30:
                    case 31:
                        ++heroState;
                        if (heroState > 31) {
                            heroState = 8;
                            smokeFrame = 1;
                        }
                        break;
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    case 41:
                    case 42:
                    case 43:
                        // The end of a standing throw returns to standing and sets grenadeFrame 0,
                        // which makes paint launch the grenade; a crouched throw returns to crouch
                        // at 19.
                        ++heroState;
                        if (heroState > 43) {
                            heroState = 8;
                            grenadeFrame = 0;
                        }
                        break;
                    case 44:
                    case 45:
                    case 46:
                    case 47:
                    case 48:
                    case 49:
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                        ++heroState;
                        if (heroState > 55) {
                            heroState = 19;
                            grenadeFrame = 0;
                        }
                        break;
                    // dying
                    case 56:
                    case 57:
                    case 58:
                    case 59:
                    case 60:
                    case 61:
                    case 62:
                    case 63:
                        // The first death animation slides the body 4 pixels further left on each
                        // frame, then falls through to advance the state and holds at 64.
                        deathDrift -= 4;
                    case 64:
                        ++heroState;
                        if (heroState > 64) {
                            heroState = 64;
                        }
                        break;
                    case 65:
                    case 66:
                    case 67:
                    case 68:
                    case 69:
                    case 70:
                    case 71:
                    case 72:
                        ++heroState;
                        if (heroState > 72) {
                            heroState = 72;
                        }
                        break;
                }
                // After more than 6 frames on a final death frame the continue screen is shown if
                // lives remain, or the game lost screen otherwise. The display check stops a new
                // screen being built on every later frame, since endCounter keeps counting.
                if (heroState == 64 || heroState == 72) {
                    endCounter++;
                    if (endCounter > 6) {
                        if (display.getCurrent() == this) {
                            if (lives > 0) {
                                pauseScreen = new MessageScreen(0, 0, getWidth(), getHeight(), DialogLoader.dialogs, 11, 4, this, false);
                                display.setCurrent(pauseScreen);
                            } else {
                                showGameLost();
                            }
                        }
                    }
                } else {
                    endCounter = 0;
                }
                // heroX is set before the move because updateHeroPosition reads it, and again
                // after because that method can change extraOffset.
                heroX = getWidth() / 3 - heroWidth / 2 + extraOffset;
                updateHeroPosition();
                heroX = getWidth() / 3 - heroWidth / 2 + extraOffset;
                // update enemies
                for (int i = 0; i < enemies.length; i++) {
                    enemies[i].update(scrollX, testX, heroY, isDying());
                }
                Sparkle.updateAll();
                ScrollBox.removeCovered(obstacles, groundY + 5, Sparkle.getInstances());
                repaint();
                // repaint() may invoke paint() later,
                // so synchronize here to complete all rendering !
                serviceRepaints();
                // Hits are tested after the synchronous paint, against the positions the player
                // has just seen.
                Tank.checkBulletHits(enemies, Sparkle.getInstances(), volume);
                checkBulletHits(Sparkle.getInstances());
                Sparkle.removeOutOfRange(scrollX, scrollX + getWidth());

                // execute at min 150 ms steps
                long runTime = System.currentTimeMillis() - startTime;
                if (runTime < 150) {
                    try {
                        Thread.sleep(150 - runTime);
                    } catch (InterruptedException e) {
                    }
                    if (timeLeft > 0) {
                        timeLeft -= (150 - runTime);
                    }
                    // When the countdown runs out the go sound plays once; -3000 marks it as done,
                    // and from then on keys are accepted.
                    if (timeLeft <= 0 && timeLeft != -3000) {
                        playGoSound();
                        timeLeft = -3000;
                    }
                } else {
                    Thread.yield();
                }
            }

            // a paused level keeps its tanks, boxes and road
            if (levelPaused) {
                return;
            }

            // free memory
            enemies = null;
            obstacles = null;
            wayImage = null;
            System.gc();
        }

        /**
         * Handles a key press in the order: key remapping, countdown lock, steering during a jump,
         * a lock during jumps, throws and deaths, action keys, then movement. Keys 7 and 9 act as
         * grenade and fire while running or fully crouched.
         */
        public final void keyPressed(int keyCode) {
            if (heroState == 19 || heroState < 7) {
                if (keyCode == Canvas.KEY_NUM7) {
                    keyCode = Canvas.KEY_NUM1;
                }
                if (keyCode == Canvas.KEY_NUM9) {
                    keyCode = Canvas.KEY_NUM3;
                }
            }
            if (timeLeft > 0) {
                return;
            }
            if (heroState >= 20 && heroState <= 31) {
                // During a jump any key giving LEFT or RIGHT except keys 4 and 6 turns the hero
                // and makes the jump move sideways.
                if (getGameAction(keyCode) == Canvas.RIGHT
                        && keyCode != Canvas.KEY_NUM6) {
                    if (facingRight == false) {
                        facingRight = true;
                        // Turning moves extraOffset by two thirds of a frame, since the hero's box
                        // lies right of its anchor when facing right and left of it when facing
                        // left. A 48-pixel frame shifts it by 32.
                        extraOffset -= 2 * heroWidth / 3;
                    }
                    jumping = true;
                }
                if (getGameAction(keyCode) == Canvas.LEFT
                        && keyCode != Canvas.KEY_NUM4) {
                    if (facingRight == true) {
                        facingRight = false;
                        extraOffset += 2 * heroWidth / 3;
                    }
                    jumping = true;
                }
            }
            if (heroState >= 20 && heroState <= 72) {
                return;
            }
            // soft key and action keys
            switch (keyCode) {
                // Key code -6 opens the in-game menu, created with true.
                case -6:
                    menu = new MenuListener(CSApp.instance, true);
                    display.setCurrent(menu);
                    break;
                case Canvas.KEY_NUM1:
                    // Grenades are thrown only facing right; from a crouch the crouched throw at
                    // 44 is used, otherwise the standing throw at 32.
                    if (facingRight) {
                        if (grenades > 0) {
                            grenades--;
                            if (heroState >= 14 && heroState <= 19) {
                                heroState = 44;
                            } else {
                                heroState = 32;
                            }
                        }
                    }
                    break;
                case Canvas.KEY_NUM3:
                    // A shot needs ammo and canFire. fireFrame 0 makes the next frame spawn the
                    // shot and play the sound, which blocks firing again until canFire is set
                    // back.
                    if (ammo > 0 && canFire) {
                        ammo--;
                        fireFrame = 0;
                    }
                    break;
                case Canvas.KEY_NUM6:
                    // Key 6 while fully crouched requests a drop from the ledge. While running it
                    // starts a sideways jump at 21, otherwise an upward jump at 20. The early
                    // return keeps the movement switch from overriding the jump.
                    if (heroState == 19) {
                        stepDown = true;
                        return;
                    }
                    if (heroState < 7) // Running
                    {
                        jumping = true;
                        heroState = 21;
                    } else {
                        jumping = false;
                        heroState = 20;
                    }
                    return;
            }

            // movement
            switch (getGameAction(keyCode)) {
                case Canvas.LEFT:
                    if (facingRight) {
                        facingRight = false;
                        extraOffset += 2 * heroWidth / 3;
                    }
                    heroState = 1;
                    return;
                case Canvas.RIGHT:
                    if (!facingRight) {
                        facingRight = true;
                        extraOffset -= 2 * heroWidth / 3;
                    }
                    heroState = 1;
                    break;
                case Canvas.DOWN:
                    heroState = 14;
                    return;
                case Canvas.UP:
                    heroState = 9;
                    return;
            }
        }

        /**
         * Repeats act only while standing or fully crouched. While crouched the down key is not
         * repeated, since that would restart the crouch at 14.
         */
        public final void keyRepeated(int keyCode) {
            if (heroState == 8) {
                keyPressed(keyCode);
            }
            if (heroState == 19 && getGameAction(keyCode) != Canvas.DOWN) {
                keyPressed(keyCode);
            }
        }

        /**
         * Releases are ignored during throws and deaths, and releasing key 6 does not stop a jump.
         * Releasing left or right stops running but lets a sideways jump finish without sideways
         * motion; releasing up or down returns to standing.
         */
        public final void keyReleased(int keyCode) {
            if (heroState >= 32 && heroState <= 72) {
                return;
            }
            switch (keyCode) {
                case Canvas.KEY_NUM6:
                    return;
            }
            switch (getGameAction(keyCode)) {
                case Canvas.LEFT:
                    if (!jumping) {
                        heroState = 8;
                    }
                    jumping = false;
                    return;
                case Canvas.RIGHT:
                    if (!jumping) {
                        heroState = 8;
                    }
                    jumping = false;
                    return;
                case Canvas.DOWN:
                    heroState = 8;
                    return;
                case Canvas.UP:
                    heroState = 8;
                    return;
            }
        }

        /**
         * On the continue screen the hero gets full health and restarts the level from its
         * beginning at ground height; the life was already taken when it died. On the end-of-level
         * popup the soft key leads to nextLevel.
         */
        public final void doLeftSoftKey() {
            if (display.getCurrent() == pauseScreen) {
                pauseScreen = null;
                System.gc();
                health = 100;
                scrollX = 0;
                heroState = 8;
                deathDrift = 0;
                heroY = groundY;
                display.setCurrent(this);
            }
            if (display.getCurrent() == endScreen) {
                endScreen = null;
                System.gc();
                gameCanvas = CSApp.this.new GameCanvas();
                showMenu();
            }
            if (display.getCurrent() == popup) {
                nextLevel();
                return;
            }
        }

        /**
         * Giving up on the continue screen goes straight to the game lost screen.
         */
        public final void doRightSoftKey() {
            if (display.getCurrent() == pauseScreen) {
                pauseScreen = null;
                System.gc();
                endCounter = 0;
                gameCanvas.showGameLost();
            }
        }

        public final void doFire () {
        }

        /**
         * Counts destroyed and remaining tanks for each of four types, with Tank.type used as the
         * row index, and draws the first of 16 frames of each type present with its counts. Any
         * type with tanks left makes mapComplete false, which later makes nextLevel replay the
         * level.
         */
        public final void drawEnemyStatus(Graphics g) {
            int killed[][] = new int[4][2];
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i].state == Tank.STATE_DESTROYED) {
                    killed[enemies[i].type][0]++;
                } else {
                    killed[enemies[i].type][1]++;
                }
            }
            int y = 84;
            mapComplete = true;
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.setColor(0xf8c810);
            for (int i = 0; i < Tank.runFrames.length; i++) {
                if (killed[i][0] + killed[i][1] > 0) {
                    Image img = Tank.runFrames[i];
                    int width = img.getWidth() / 16;
                    int height = img.getHeight();
                    g.setClip(2, y - height, width, height);
                    g.drawImage(img, 10, y - height, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, getWidth(), getHeight());
                    g.drawString("Killed/Left " + killed[i][0] + "/" + killed[i][1], 10 + width, y - height / 2,
                                 Graphics.BASELINE | Graphics.LEFT);
                    y = 135;
                }
                if (killed[i][1] > 0) {
                    mapComplete = false;
                }
            }
            g.setColor(0x00ff00);
            String msg = "Map complete!";
            if (mapComplete == false) {
                g.setColor(0xff0000);
                msg = "Map uncomplete!";
            }
            g.drawString(msg, 87, 156, Graphics.HCENTER | Graphics.BOTTOM);
        }

        /**
         * The game over screen shows dialog entries 6 to 8 plus "GameOver", and its listener is
         * the outer app, whose doLeftSoftKey builds a new canvas and returns to the menu.
         */
        private void showGameOver() {
            String items[] = new String[4];
            for (int i = 0; i < 3; i++) {
                items[i] = DialogLoader.dialogs[6 + i];
            }
            items[3] = "GameOver";
            endScreen = new MessageScreen(0, 0, getWidth(), getHeight(), items, 0, 4, instance, true);
            display.setCurrent(endScreen);
        }

        /**
         * The game lost screen takes its text from the dialog list starting at index 1, and the
         * outer app handles its soft key.
         */
        private void showGameLost() {
            endScreen = new MessageScreen(0, 0, getWidth(), getHeight(), DialogLoader.dialogs, 1, 4, instance, true);
            display.setCurrent(endScreen);
        }
    }
}
