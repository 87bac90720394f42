/*
 * Takes the running game to a level and reports where its game thread is. newGame and offlineLevel
 * both start the emulator and meet the game at its music prompt. newGame then plays on through the
 * menu, while offlineLevel leaves the thread parked there and builds the scene on the caller.
 * Position checks read the game thread's live stack trace, so a method counts anywhere on the
 * stack, not only at the top. The menu helpers combine these checks with GameRun.press to follow
 * fixed key paths.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import app.animation.Sprite;
import app.game.loop.GameLoop;
import app.game.loop.Scene;

/** Gets the running game into a level, and tells where its game thread is. */
final class LevelRun {

    /** Starts the game, answers the music prompt, picks New game and waits out the level's opening dialog. */
    static GameScene newGame() {
        GameRun.start();
        GameRun.waitFor("the music prompt", inGameThread("showMusicPrompt"));
        GameRun.press(-7);
        GameRun.waitFor("New game", new Callable<Boolean>() {
            public Boolean call() {
                // Fires on every poll until the level scene and its hero exist, however many
                // screens lie between the menu and the level.
                GameRun.press(-5);
                return GameLoop.activeScene instanceof GameScene && GameScene.hero != null;
            }
        });
        return awaitLevel(60);
    }

    /**
     * Builds a level's scene as New game does, on the calling thread, while the game thread waits at
     * the music prompt: nothing but the caller moves it.
     */
    static GameScene offlineLevel(int level) {
        GameRun.start();
        GameRun.waitFor("the music prompt", inGameThread("showMusicPrompt"));
        GameMenuScreen.resetGame();
        // Set before the scene is built, so the static level matches the scene's own.
        GameLoop.level = level;
        return new GameScene(level, 360, 360);
    }

    /** Waits for the level's scene and its hero, and answers any dialog its script opens. */
    static GameScene awaitLevel(final int level) {
        GameRun.waitFor("level " + level, new Callable<Boolean>() {
            public Boolean call() {
                Scene scene = GameLoop.activeScene;
                // The check hero.world == scene rules out a hero still bound to an earlier scene.
                return scene instanceof GameScene && scene.level == level && scene.running
                        && GameScene.hero != null && GameScene.hero.world == scene;
            }
        });
        // its first frames are the scene's own, or those of a dialog its entry script opened
        GameRun.frames(2);
        // Each fire press answers one dialog page. The loop ends when the thread leaves
        // showTwoPanelDialog, with no cap on the number of pages.
        while (gameThreadIn("showTwoPanelDialog")) {
            GameRun.press(-5);
        }
        return (GameScene) GameLoop.activeScene;
    }

    /** Waits until the game thread runs the named method. */
    static void waitIn(String method) {
        GameRun.waitFor(method, inGameThread(method));
    }

    /** Waits until the game thread has left the named method. */
    static void waitOut(final String method) {
        GameRun.waitFor("leaving " + method, new Callable<Boolean>() {
            public Boolean call() {
                return !gameThreadIn(method);
            }
        });
    }

    /** Opens the system menu on the left soft key and picks its entry n (0 gold, 5 save, 6 load, 7 music, 8 exit). */
    static void pickSystemMenuEntry(int n) {
        GameRun.press(-6);
        GameRun.waitFor("the system menu", inGameThread("runMainMenu"));
        for (int i = 0; i < n; i++) {
            GameRun.press(-2);
        }
        GameRun.press(-5);
    }

    /** Opens the character menu on the right soft key and steps right to page tab (0 status .. 4 gold shop). */
    static void openCharacterMenu(int tab, String loop) {
        GameRun.press(-7);
        waitIn("runStatusTab");
        for (int i = 0; i < tab; i++) {
            GameRun.press(-4);
        }
        waitIn(loop);
    }

    /** On the equipment page, picks the bag row shown at equipCursor (0 the equipped weapon slot, 3 weapons, 4 armour, 5 consumables). */
    static void pickBagRow(int style) {
        GameRun.press(-5);
        waitIn("runEquipMenu");
        // Counts Down presses around a wrap of seven rows. For example, from cursor 6 to style 4
        // it takes (4 - 6 + 7) % 7 = 5 presses.
        for (int i = (style - EquipmentScreen.equipCursor + 7) % 7; i > 0; i--) {
            GameRun.press(-2);
        }
        // Fails if the cursor did not wrap as counted.
        assertEquals(style, EquipmentScreen.equipCursor);
        GameRun.press(-5);
    }

    /** Backs out of the character menu, whatever page it is on. */
    static void closeCharacterMenu() {
        // Presses the right soft key at most ten times, stopping as soon as the thread has left
        // openSystemMenu.
        for (int i = 0; i < 10 && gameThreadIn("openSystemMenu"); i++) {
            GameRun.press(-7);
        }
    }

    static Callable<Boolean> inGameThread(final String method) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return gameThreadIn(method);
            }
        };
    }

    /** True while the game thread runs the named method. */
    static boolean gameThreadIn(String method) {
        return gameThreadIn(null, method);
    }

    /** True while the game thread runs the named method of the named class (of any class if null). */
    static boolean gameThreadIn(String className, String method) {
        // getStackTrace is a snapshot of one instant, so the answer can change right after.
        // Callers therefore poll it through waitFor.
        for (StackTraceElement e : XMIDlet.getThread().getStackTrace()) {
            // Names must match exactly, so className has to be fully qualified. Any overload of
            // the method name matches.
            if ((className == null || e.getClassName().equals(className)) && e.getMethodName().equals(method)) {
                return true;
            }
        }
        return false;
    }

    /** Puts the hero on a spot, as the scene's own placement does. */
    static void putHero(int x, int y) {
        HeroActor hero = GameScene.hero;
        // Repeated over three frames, with the saved coordinates set too, so that the spot holds
        // even if a frame moves the hero.
        for (int i = 0; i < 3; i++) {
            hero.setPosition(x, y);
            hero.savedX = x;
            hero.savedY = y;
            GameRun.frames(1);
        }
    }

    static Sprite sprite(int typeId) {
        Sprite[] sprites = GameLoop.activeScene.sprites;
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] != null && sprites[i].typeId == typeId) {
                return sprites[i];
            }
        }
        // Returns the first sprite of that type, and fails the test instead of returning null when
        // the active scene has none.
        throw new AssertionError("no sprite of type " + typeId);
    }
}
