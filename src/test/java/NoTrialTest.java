/*
 * Starts with an attribute file that lacks the trial settings and checks that the logos lead to
 * state 2 with no title, no dialog screens, and a left soft key that is consumed without leaving
 * play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Without attribute 10 the program goes from the logos straight to untimed play.
 */
public class NoTrialTest extends Phone {

    @Test
    public void goesStraightToUntimedPlayAndNeverShowsATrialScreen() throws Exception {
        start("free.jad", "memory");
        waitFor(() -> state() == 2 && shows(0x224466, 0, 0, 1, 1));
        // White anywhere in the title strip would mean a trial title was drawn.
        assertFalse(shows(0xFFFFFF, 0, 2, 176, 16));
        assertEquals(2, trial().getMode());
        assertNull(trial().getTitle());
        canvas().keyPressed(LEFT);
        waitFor(() -> DeviceUtil.key == 0);
        assertEquals(2, state());
        assertNull(get(trial(), "screens"));
    }
}
