import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.microemu.app.Headless;
import org.microemu.log.Logger;

/**
 * Starts AppController in MicroEmulator's Headless runner, in this JVM, and drives it through its canvas.
 */
abstract class Phone {

    static final int LEFT = -6;
    static final int RIGHT = -7;
    static final Vector<String> log = new Vector<String>();   // what the phone reported
    static AppController app;

    static void start(String jad, String rms) {
        if (app == null) {
            Logger.addAppender(e -> log.add(e.getMessage()));
        }
        Headless.main(new String[]{"--rms", rms, "--appclassloader", "system", "AppController",
                "--propertiesjad", "src/test/resources/" + jad});
        app = AppController.getInstance();
    }

    /** Polls until the condition holds; fails after 15 seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static int state() throws Exception {
        return (Integer) get(app, "state");
    }

    static TrialManager trial() throws Exception {
        return (TrialManager) get(app, "trial");
    }

    /** Waits until the trial has drawn screen i, and returns it. */
    static DialogScreen shown(int i) throws Exception {
        waitFor(() -> {
            Object screen = get(trial(), "currentScreen");
            return state() == 5 && screen != null && screen == ((DialogScreen[]) get(trial(), "screens"))[i]
                    && get(screen, "lines") != null;
        });
        return (DialogScreen) get(trial(), "currentScreen");
    }

    static DeviceUtil canvas() throws Exception {
        return (DeviceUtil) get(app, "canvas");
    }

    /** Whether the screen shows the colour anywhere in the rectangle. */
    static boolean shows(int color, int x, int y, int w, int h) throws Exception {
        int[] p = new int[w * h];
        canvas().buffer.getRGB(p, 0, w, x, y, w, h);
        for (int c : p) {
            if ((c & 0xFFFFFF) == color) {
                return true;
            }
        }
        return false;
    }
}
