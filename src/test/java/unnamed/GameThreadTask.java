package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.concurrent.Callable;

import app.game.loop.GameLoop;
import app.game.loop.Scene;

/**
 * Runs a task on the game thread at the end of its next frame, the way the game's own menus run a
 * dialog inside their frame loop, so that only that thread reads keys while the task runs. It
 * stands in the game loop's place for that one frame and then hands it back.
 */
final class GameThreadTask<T> extends GameLoop {

    private volatile GameLoop game;
    private volatile Callable<T> task;
    volatile boolean done;
    volatile T result;
    volatile Exception failure;

    /** Starts the task; making a GameLoop reloads the script flags, so they are put back. */
    static <T> GameThreadTask<T> start(Callable<T> task) {
        // Copied before construction because making the GameLoop reloads frameIndexTable. The
        // values are written back into the same array, so holders of that array see the old flags
        // again.
        int[] flags = frameIndexTable.clone();
        // current is read before the new object exists, so it is the game's real loop, which
        // onUpdate later restores.
        GameThreadTask<T> t = new GameThreadTask<T>(current);
        System.arraycopy(flags, 0, frameIndexTable, 0, flags.length);
        t.task = task;
        return t;
    }

    private GameThreadTask(GameLoop game) {
        super(frameTimeMs);
        this.game = game;
    }

    protected void onUpdate() {
        // Read into a local and cleared before the call, so a later onUpdate returns at once and
        // the task runs only once.
        Callable<T> t = task;
        if (t == null) {
            return;
        }
        task = null;
        // Handed back before the task runs, so the task sees the real loop as current.
        current = game;
        try {
            result = t.call();
        } catch (Exception e) {
            failure = e;
        }
        // Set last, so a poller that sees done through this volatile write also sees result or
        // failure.
        done = true;
    }

    public String getStoreName() {
        return null;
    }

    protected void loadState(DataInputStream dis) {
    }

    protected void onStart() {
    }

    protected void onStop() {
    }

    protected void onRunning() {
    }

    protected void saveState(DataOutputStream dos) {
    }

    protected Scene createScene(int level, int canvasWidth, int canvasHeight) {
        return null;
    }

    protected void onAction(int event) {
    }
}
