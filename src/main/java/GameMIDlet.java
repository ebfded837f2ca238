/*
 * Starts the game: the first startApp asks TrialOnLaunches whether this launch may go on and quits
 * if not, then each startApp runs the GameCanvas loop on a new thread. The static flag keeps the
 * check to one pass per class load, so a resume after pauseApp, which stops the loop, skips it.
 */
import com.brabetix.billing.midp.TrialOnLaunches;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet implements Runnable {
    private static boolean isMasTrialStarted = false;
    private GameCanvas gameCanvas = new GameCanvas();

    protected void startApp() throws MIDletStateChangeException {
        if (!isMasTrialStarted)
        {
            if (!TrialOnLaunches.checkOnLaunchesBilling(this))
            {
                notifyDestroyed();
                return;
            }
            isMasTrialStarted = true;
        }
        startRunner();
    }

    public void destroyApp(boolean unconditional) {
        // 关闭软件时的代码放在这里
        gameCanvas.requestExit();
    }

    public void pauseApp() {
        gameCanvas.stopLoop();
    }

    public void startRunner() {
        new Thread(this).start();
    }

    /**
     * A true result from the canvas loop ends the MIDlet.
     */
    public void run() {
        // 软件运行中的代码放在这里
        if (gameCanvas.run())
            notifyDestroyed();
    }

    public GameMIDlet() {
        Display.getDisplay(this).setCurrent(gameCanvas);
    }
}
