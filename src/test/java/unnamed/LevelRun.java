package unnamed;

import java.util.Map;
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
        for (int i = 0; i < 40 && !(GameLoop.activeScene instanceof GameScene && GameScene.stage != null); i++) {
            GameRun.press(-5);
        }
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
        GameLoop.level = level;
        return new GameScene(level, 360, 360);
    }

    /** Waits for the level's scene and its hero, and answers any dialog its script opens. */
    static GameScene awaitLevel(final int level) {
        GameRun.waitFor("level " + level, new Callable<Boolean>() {
            public Boolean call() {
                Scene scene = GameLoop.activeScene;
                return scene instanceof GameScene && scene.level == level && scene.running
                        && GameScene.stage != null && GameScene.stage.world == scene;
            }
        });
        GameRun.sleep(500);
        while (gameThreadIn("showTwoPanelDialog")) {
            GameRun.press(-5);
        }
        return (GameScene) GameLoop.activeScene;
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
                for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                    boolean game = false, in = false;
                    for (StackTraceElement f : e.getValue()) {
                        game |= f.getClassName().equals("app.game.loop.GameLoop") && f.getMethodName().equals("run");
                        in |= f.getMethodName().equals(method);
                    }
                    if (game && in) {
                        return true;
                    }
                }
                return false;
    }

    /** Puts the hero on a spot, as the scene's own placement does. */
    static void putHero(int x, int y) {
        HeroActor hero = GameScene.stage;
        for (int i = 0; i < 3; i++) {
            hero.setPosition(x, y);
            hero.savedX = x;
            hero.savedY = y;
            GameRun.sleep(90);
        }
    }

    static Sprite sprite(int typeId) {
        Sprite[] sprites = GameLoop.activeScene.sprites;
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] != null && sprites[i].typeId == typeId) {
                return sprites[i];
            }
        }
        throw new AssertionError("no sprite of type " + typeId);
    }
}
