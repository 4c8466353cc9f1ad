/*
 * Checks the launch limit across two starts of the program in one JVM with file-backed record
 * stores, so the launch count carries over the restart. The test methods run in name order, and
 * each one goes on from the state the one before left. The first start records one launch and
 * offers only a continue command on the prompt. The second start records two launches, shows the
 * end screen and prompt with only the exit command, and its right soft key then stops the frame
 * loop.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A trial without a link and with one launch, its record stores on file: the second start is past the limit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LaunchLimitTest extends Phone {

    @BeforeClass
    public static void startPhone() throws Exception {
        // A new empty home directory keeps record stores from earlier runs from changing the
        // launch count.
        System.setProperty("user.home", Files.createTempDirectory("phone").toString());
        start("limit.jad", "file");
    }

    @Test
    public void a1_firstStartCountsOneAndOffersNoLink() throws Exception {
        DialogScreen notice = shown(0);
        // The first byte of record store "pc" holds the launch count after this start.
        assertEquals(1, DeviceUtil.loadRecord("pc")[0]);
        assertEquals("This is a trial version.\\nLaunches left: 1", get(notice, "text"));
        DialogScreen prompt = ((DialogScreen[]) get(trial(), "screens"))[2];
        assertEquals("To keep playing, buy the full version from your provider.", get(prompt, "text"));
        // Commands are {left, right}, and 0 means that side has none.
        assertArrayEquals(new int[]{0, 5}, (int[]) get(prompt, "commands"));
    }

    @Test
    public void a2_nextStartIsPastTheLimitAndOffersOnlyExit() throws Exception {
        // The restart reuses the on-disk stores, so the count goes on from 1.
        app.destroyApp(true);
        start("limit.jad", "file");
        DialogScreen end = shown(1);
        assertEquals(2, DeviceUtil.loadRecord("pc")[0]);
        assertEquals("The trial has ended: no launches are left.\\n"
                + "To keep playing, buy the full version from your provider.", get(end, "text"));
        assertArrayEquals(new int[]{0, 6}, (int[]) get(end, "commands"));
        DialogScreen prompt = ((DialogScreen[]) get(trial(), "screens"))[2];
        assertArrayEquals(new int[]{0, 6}, (int[]) get(prompt, "commands"));
    }

    @Test
    public void a3_exitEndsTheProgram() throws Exception {
        canvas().keyPressed(RIGHT);
        // Only the end of the frame loop is checked, by waiting for running to become false.
        waitFor(() -> !(Boolean) get(app, "running"));
    }
}
