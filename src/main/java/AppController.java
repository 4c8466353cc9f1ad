/*
 * Runs the MIDlet. The first startApp builds the canvas, registers three command labels, loads the
 * splash images and creates the trial manager, then starts one frame thread; a later startApp only
 * shows the canvas again. Each frame draws into the canvas's off-screen buffer, asks for a repaint
 * and sleeps 40 ms. The volatile state picks the frame's work: the logo intro, the trial screens,
 * or play, where only timed play advances the trial clock. Pointer presses reach the trial only
 * while its screens show, and soft keys are read from DeviceUtil.key inside the frame.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * 程序入口：创建画布和试用管理，运行帧循环。
 */
public final class AppController extends MIDlet implements Runnable {

    /**
     * Set in startApp and read through getInstance by DeviceUtil and openUrl; it is null before
     * the first startApp.
     */
    private static AppController instance;

    private DeviceUtil canvas;          // 全屏画布
    private TrialManager trial;         // 试用管理
    private volatile int state;         // 0 Logo，5 试用界面，2 不计时运行，4 计时运行
    private volatile boolean running;   // 帧循环是否继续

    public static AppController getInstance() {
        return instance;
    }

    protected void startApp() {
        // A resume keeps the running loop.
        if (trial == null) {
            instance = this;
            canvas = new DeviceUtil();
            // Labels are copied when DialogScreen.addCommand is called, so they must be defined
            // before anything adds these commands.
            DeviceUtil.defineCommand(1, 122, null, 0);
            DeviceUtil.defineCommand(5, 122, null, 0);
            DeviceUtil.defineCommand(6, 123, null, 0);
            Splash.loadImages();
            trial = new TrialManager();
            // Set before the thread starts so its loop does not exit at once.
            running = true;
            new Thread(this).start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // Clearing running ends the frame loop after its current sleep.
        running = false;
        notifyDestroyed();
    }

    /**
     * 请求手机打开链接
     */
    public static void openUrl(String url) {
        try {
            // platformRequest can throw when the phone cannot handle the link; the exception is
            // only logged.
            instance.platformRequest(url);
        } catch (Exception e) {
            System.out.println("link is not opened");
        }
    }

    public void setState(int state) {
        this.state = state;
    }

    void pointerPressed(int x, int y) {
        if (state == 5) {
            trial.handlePointer(x, y);
        }
    }

    public void run() {
        Graphics g = canvas.buffer.getGraphics();
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            // ms is the wall time since the previous frame, about 40 ms plus drawing time.
            frame(g, (int) (now - last));
            last = now;
            canvas.repaint();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * 按状态绘制一帧
     * @param ms 距上一帧的毫秒数
     */
    private void frame(Graphics g, int ms) {
        switch (state) {
            case 0:
                Splash.paint(g);
                if (Splash.finished) {
                    state = 5;
                }
                break;

            case 5:
                // update returns the next state, or 0 to stay; the screen is still painted for
                // this frame before the state changes.
                int next = trial.update(ms);
                trial.paint(g);
                if (next != 0) {
                    state = next;
                }
                break;

            default:
                // 运行中：软键交给试用管理，返回true时显示试用界面
                int key = DeviceUtil.key;
                // The key is taken and cleared before it is checked, so a single soft-key press is
                // handled at most once.
                DeviceUtil.key = 0;
                if (key != 0 && trial.handleKey(key)) {
                    state = 5;
                    break;
                }
                // Only state 4 counts time, and only while DeviceUtil.active is set; state 2 draws
                // the same play screen without timing.
                if (state == 4 && DeviceUtil.active) {
                    trial.advanceTime(ms);
                }
                drawPlay(g);
                break;
        }
    }

    private void drawPlay(Graphics g) {
        int w = DeviceUtil.getScreenWidth();
        // w >> 1 halves the width, so on a 176 wide screen the logo is centred at x 88.
        g.drawImage(Splash.splashImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(Splash.logoImageC, w >> 1, DeviceUtil.getScreenHeight() >> 1,
                Graphics.HCENTER | Graphics.VCENTER);
        // getTitle returns null in the no-trial run, so that run draws no title.
        String title = trial.getTitle();
        if (title != null) {
            g.setColor(0xFFFFFF);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            g.drawString(title, w >> 1, 2, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
