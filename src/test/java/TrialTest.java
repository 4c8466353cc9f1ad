/*
 * Walks through one trial session in method name order, sharing the running program between steps,
 * and checks what is drawn by sampling pixels of the canvas buffer. The notice's left command
 * starts timed play, and the right soft key in play opens the buy prompt. A tap on the prompt's
 * right half resumes play, and the left soft key reopens the notice with timing paused. The 3
 * second limit then brings up the end screen, whose Buy command sends the link to the phone.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One run of a trial with a link, a 3 second time limit and 3 launches, from the logos to the buy link;
 * each step goes on from where the one before left the program.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrialTest extends Phone {

    @BeforeClass
    public static void startPhone() {
        start("trial.jad", "memory");
    }

    @Test
    public void a1_logoIntroDrawsBothLogosAndTheSlidingImageThenFinishes() throws Exception {
        // Large layout on the 176 wide screen: first logo at 30,26, second at 5,129, sliding image at rest at 75,140.
        waitFor(() -> shows(0x3366CC, 32, 28, 1, 1) && shows(0x3366CC, 7, 131, 1, 1)
                && shows(0xCC3333, 77, 142, 1, 1));
        // Splash.finished is what moves the frame from state 0 to state 5.
        waitFor(() -> Splash.finished);
        assertEquals(176, Splash.screenWidth);
    }

    @Test
    public void a2_noticeShowsRemainingLaunchesAndItsCommandStartsTimedPlay() throws Exception {
        DialogScreen notice = shown(0);
        assertEquals("Trial", get(notice, "title"));
        assertEquals("This is a trial version.\\nLaunches left: 3", get(notice, "text"));
        assertArrayEquals(new int[]{1, 0}, (int[]) get(notice, "commands"));
        canvas().keyPressed(LEFT);
        waitFor(() -> state() == 4);
    }

    @Test
    public void a3_playScreenDrawsTheKeptImagesAndTheTrialTitle() throws Exception {
        // Samples the play background, the centred logo and white anywhere in the title strip.
        waitFor(() -> shows(0x224466, 0, 200, 1, 1) && shows(0xFFCC00, 88, 110, 1, 1)
                && shows(0xFFFFFF, 0, 2, 176, 16));
    }

    @Test
    public void a4_buyPromptStopsTimingAndATouchOnContinueResumesIt() throws Exception {
        canvas().keyPressed(RIGHT);
        DialogScreen prompt = shown(2);
        assertEquals("Enjoying it? Buy the full version now.", get(prompt, "text"));
        assertArrayEquals(new int[]{24, 5}, (int[]) get(prompt, "commands"));
        assertFalse((Boolean) get(trial(), "timing"));
        // x 170 lies in the right half of a 176 wide dialog, and y 210 is near the bottom where
        // the bar is, which selects command 5.
        canvas().pointerPressed(170, 210);
        waitFor(() -> state() == 4 && (Boolean) get(trial(), "timing"));
    }

    @Test
    public void a5_noticeDuringPlayPausesPlayAndKeepsTheElapsedTime() throws Exception {
        int elapsed = (Integer) get(trial(), "elapsed");
        assertTrue(elapsed > 0);
        canvas().keyPressed(LEFT);
        shown(0);
        assertFalse(DeviceUtil.active);
        canvas().keyPressed(LEFT);
        waitFor(() -> state() == 4 && DeviceUtil.active);
        // The elapsed time must not go back while the notice pauses timing.
        assertTrue((Integer) get(trial(), "elapsed") >= elapsed);
    }

    @Test
    public void a6_timeUpShowsTheLinkScreen() throws Exception {
        // No key is pressed here; the remaining time runs out and the end screen appears.
        DialogScreen end = shown(1);
        assertEquals("The trial time is up.\\nChoose Buy to get the full version.", get(end, "text"));
        assertArrayEquals(new int[]{24, 6}, (int[]) get(end, "commands"));
    }

    @Test
    public void a7_buyLinkGoesToThePhoneAndEndsTheProgram() throws Exception {
        canvas().keyPressed(LEFT);
        // The emulator logs the requested URL; after that message appears, the frame loop is
        // expected to have stopped.
        waitFor(() -> log.toString().contains("following URL: http://localhost:8080/buy"));
        assertFalse((Boolean) get(app, "running"));
    }
}
