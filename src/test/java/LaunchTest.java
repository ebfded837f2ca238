/*
 * Launches the MIDlet twice. With the launch limit MasUrl.MAS_EXPIRATION_LAUNCHES set to 0, the
 * MIDlet must end before any MIDlet is current. With the limit restored, the launch must reach the
 * main menu and keep running until the test closes it.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.brabetix.billing.midp.MasUrl;

public class LaunchTest {

    /** Job 1: past the trial the MIDlet ends itself; within it the canvas shows and the loop runs. */
    @Test
    public void launchRunsTheTrialCheckFirst() {
        int trial = MasUrl.MAS_EXPIRATION_LAUNCHES;
        MasUrl.MAS_EXPIRATION_LAUNCHES = 0;
        Headless.main(Harness.START.clone());
        assertNull(MIDletBridge.getCurrentMIDlet());
        // Put back before the normal launch so that it passes the check.
        MasUrl.MAS_EXPIRATION_LAUNCHES = trial;

        Harness h = Harness.launch();
        h.waitMenu(2);
        assertFalse(h.ended());
        h.close();
    }
}
