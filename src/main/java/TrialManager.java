/*
 * Enforces a trial limit set through device properties. The properties give an enable flag with a
 * link URL, an optional time limit in seconds, and an optional maximum launch count, which is
 * stored as a one-byte record. Three dialog screens are built lazily, and screenIndex selects the
 * one shown. handleKey and advanceTime only change that index. update activates the selected
 * screen and turns its command ids into actions: start timing, open the link, or quit the
 * application. paint and handlePointer pass straight to the current screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 管理试用期限的类
 */
public final class TrialManager implements Runnable {

    private DialogScreen currentScreen;     // 当前屏幕
    private int screenIndex = 0;   // 屏幕索引
    private int elapsed;   // 已过去的毫秒数
    private int timeLimit;     // 毫秒单位，0表示不计时
    private boolean timing;    // 是否正在计时
    private int launchCount;    // 当前已运行次数
    private int maxLaunches;   // 最大运行次数，0表示不计运行次数
    private boolean enabled;       // 是否启用试用管理
    private boolean expired;       // 试用是否已结束
    private DialogScreen[] screens;     // 各种屏幕
    private String serverUrl;     // 链接地址
    private boolean linkEnabled;   // 是否激活链接

    public TrialManager() {
        // Any non-null value of property 10 turns the trial on and also supplies the URL. The
        // value "nolink" keeps the trial on but drops the link command.
        serverUrl = DeviceUtil.getProperty(10);
        enabled = (serverUrl != null);
        linkEnabled = !"nolink".equals(serverUrl);
        String text;
        if ((text = DeviceUtil.getProperty(11)) != null) {
            // Converts seconds to milliseconds, so "60" becomes 60000. Non-numeric text makes
            // parseInt throw NumberFormatException, which leaves the constructor uncaught.
            timeLimit = Integer.parseInt(text) * 1000;
        }
        if ((text = DeviceUtil.getProperty(12)) != null) {
            maxLaunches = Integer.parseInt(text);
            if (maxLaunches != 0) {
                byte[] data;
                if ((data = DeviceUtil.loadRecord("pc")) != null) {
                    // The count is kept as one signed byte, so it wraps after 127: the next launch
                    // stores (byte) 128, which is -128.
                    launchCount = data[0];
                } else {
                    data = new byte[1];
                }
                // The count is incremented and saved on every construction, so the current launch
                // is included.
                data[0] = (byte) ++launchCount;
                DeviceUtil.saveRecord("pc", data, 1);

                // 如果已运行次数超限，则一开始就显示第2个屏幕
                if (launchCount > maxLaunches) {
                    screenIndex = 1;
                }
            }
        }
    }

    /**
     * 是否需要阻止其它操作。
     * @param type 事件类型
     * @return 是否阻止其它操作。
     */
    public final boolean handleKey(int type) {
        if (!enabled) {
            return false;
        }

        boolean handled = false;
        if (type == 2) {
            DeviceUtil.setActive(false);
            if (launchCount > maxLaunches) {
                screenIndex = 1;
            } else {
                screenIndex = 0;
            }
            handled = true;

        } else if (type == 4) {
            timing = false;
            screenIndex = 2;
            handled = true;
        }

        // true tells the caller to block its own handling. Event types other than 2 and 4 return
        // false.
        return handled;
    }

    /**
     * 更新界面状态，并返回当前需要采取的行为。
     * @return 行为代码：2 未启用，4 开始计时，0 无
     */
    public final int update(int time) {

        // 未启用试用管理时直接返回
        if (!enabled) {
            return 2;
        }

        // 试用已结束则不再处理
        if (expired) {
            return 0;
        }

        int ret = 0;

        if (screens == null) {
            buildScreens();
        }

        // 屏幕切换时激活新屏幕，否则处理当前屏幕的命令
        if (currentScreen == null || currentScreen != screens[screenIndex]) {
            currentScreen = screens[screenIndex];
            currentScreen.activate();
        } else {
            int[] ev;
            if ((ev = currentScreen.update(time)) != null) {
                // ev[1] is a command id added in buildScreens: 1 on screen 0, 5 on screen 2, 24
                // for the link and 6 for exit.
                if (ev[1] == 1) {
                    // 开始计时
                    timing = true;
                    ret = 4;
                } else if (ev[1] == 24) {
                    AppController.openUrl(serverUrl);
                    // 打开链接后结束试用
                    expired = true;
                } else if (ev[1] == 5) {
                    // 开始计时
                    timing = true;
                    ret = 4;
                } else if (ev[1] == 6) {
                    // 退出
                    expired = true;
                }
            }
        }
        // Clearing screens makes the next update rebuild them, which picks up the current counts.
        if (ret != 0) {// 试用提示结束，重置屏幕
            screenIndex = 0;
            DeviceUtil.reset();
            currentScreen = null;
            screens = null;
        }

        // expired never returns to false, so every later update returns 0 at once. Exceptions from
        // destroyApp are ignored.
        if (expired) {
            try {
                AppController.getInstance().destroyApp(false);
            } catch (Exception e) {
            }
        }

        return ret;
    }

    /**
     * 绘制试用界面
     * @param g
     */
    public final void paint(Graphics g) {
        if (!enabled) {
            return;
        }

        if (currentScreen != null) {
            currentScreen.paint(g, 0, 0);
        }
    }

    /**
     * 触笔事件
     * @param x
     * @param y
     */
    public final void handlePointer(int x, int y) {
        if (!enabled || expired) {
            return;
        }

        if ( currentScreen != null) {
            currentScreen.pointerPressed(x,y);
        }
    }

    public final void run() {
    }

    /**
     * 生成试用提示界面
     */
    public final void buildScreens() {
        // 设置了次数限制时，附加剩余次数
        String text = DeviceUtil.getText(115);
        String title;

        // The remaining count includes the current launch. With maxLaunches 3, launchCount 1 gives
        // 3 and launchCount 4 gives 0.
        if (maxLaunches > 0) {
            // "\\n" inserts a backslash followed by n, not a newline character.
            text += "\\n" +
                    DeviceUtil.format(DeviceUtil.getText(116),
                    new String[]{"" + (maxLaunches - launchCount + 1)}); // 显示剩余次数。
            if (launchCount > maxLaunches) {
                title = DeviceUtil.getText(117);
            } else {
                title = DeviceUtil.getText(118);
            }
        } else {
            title = DeviceUtil.getText(118);
        }

        String text2;
        String text3;
        if (linkEnabled) {
            // Command 24, labelled with text 119, is defined only when the link is enabled, which
            // matches the only places it is added.
            DeviceUtil.defineCommand(24, 119, null, 0);
            text2 = title + "\\n" +
                    DeviceUtil.getText(38);
            text3 = DeviceUtil.getText(42);
        } else {
            text3 = DeviceUtil.getText(120);
            text2 = title + "\\n" + text3;
        }

        // Screen 0 offers command 1. Screen 1 offers the link and exit. Screen 2 offers the link
        // plus continue (5), or exit once the launch limit is passed.
        screens = new DialogScreen[3];
        String titleText = DeviceUtil.getText(121);

        screens[0] = new DialogScreen();
        screens[0].init(1, 2, 0);
        screens[0].setTitle(titleText, null, 1);
        screens[0].setText(1, 1, text, null, 0);
        screens[0].addCommand(1, 0);
        screens[0].setSize(DeviceUtil.getScreenWidth(), DeviceUtil.getScreenHeight());

        screens[1] = new DialogScreen();
        screens[1].init(1, 2, 0);
        screens[1].setTitle(titleText, null, 1);
        screens[1].setText(1, 1, text2, null, 0);
        if (linkEnabled) {
            screens[1].addCommand(24, 0);
        }
        screens[1].addCommand(6, 1);
        screens[1].setSize(DeviceUtil.getScreenWidth(), DeviceUtil.getScreenHeight());

        screens[2] = new DialogScreen();
        screens[2].init(1, 2, 0);
        screens[2].setTitle(titleText, null, 1);
        screens[2].setText(1, 1, text3, null, 0);
        if (linkEnabled) {
            screens[2].addCommand(24, 0);
        }
        if (launchCount > maxLaunches) {
            screens[2].addCommand(6, 1);
        } else {
            screens[2].addCommand(5, 1);
        }
        screens[2].setSize(DeviceUtil.getScreenWidth(), DeviceUtil.getScreenHeight());
    }

    /**
     * 累加已过去的时间，超时后切换到第2个屏幕
     */
    public final void advanceTime(int time) {
        // elapsed is never reset in this class, so it adds up across timing periods. Once past the
        // limit, the next call made while timing switches to screen 1 at once.
        if ((!timing) || timeLimit == 0) {
            return;
        }

        elapsed += time;
        if (elapsed > timeLimit) {
            screenIndex = 1;
            timing = false;
            // The new screenIndex takes effect on the next update call.
            AppController.getInstance().setState(5);
        }
    }

    /**
     * 获取试用主界面标题
     */
    public final String getTitle() {
        if (!enabled) {
            return null;
        }
        return DeviceUtil.getText(41);
    }

    /**
     * 获取试用管理模式
     * @return 试用管理模式
     */
    public final int getMode() {
        // These match the codes update returns: 2 when the trial is off and 4 when timing starts.
        return enabled ? 4 : 2;
    }
}
