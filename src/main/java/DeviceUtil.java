/*
 * Wraps the single full-screen canvas and a set of static device helpers. The canvas keeps an
 * off-screen image that the frame thread draws into, and paint only copies that image out. Soft
 * keys are stored in the shared key field for a frame or a dialog to consume, while pointer
 * presses go straight to the AppController instance. The other helpers read MIDlet attributes by
 * number, a lazily parsed text table and the command labels built from it, and the first record of
 * a named record store.
 */
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 设备层：全屏画布与软键、MIDlet属性、文字资源、命令标签和记录存储。
 */
public final class DeviceUtil extends Canvas {

    /**
     * The canvas must be constructed before getScreenWidth or getScreenHeight is called.
     */
    private static DeviceUtil screen;      // 程序唯一的画布
    private static Hashtable texts;        // 文字资源，键为编号
    static final Hashtable commands = new Hashtable();   // 命令编号 -> 标签

    /**
     * Written by keyPressed and by dialogs, and cleared by the frame thread; volatile so each
     * thread sees the other's writes.
     */
    static volatile int key;               // 待处理的软键：2 左，4 右，0 无
    static volatile boolean active = true; // 是否计算运行时间

    final Image buffer;                    // 帧循环在此绘制，paint时整体画出

    DeviceUtil() {
        // Full-screen mode is requested first so the buffer can be sized from the full-screen
        // width and height.
        setFullScreenMode(true);
        screen = this;
        buffer = Image.createImage(getWidth(), getHeight());
    }

    protected void paint(Graphics g) {
        g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    protected void keyPressed(int keyCode) {
        // -6 and -7 are the left and right soft keys.
        if (keyCode == -6) {
            key = 2;
        } else if (keyCode == -7) {
            key = 4;
        }
    }

    protected void pointerPressed(int x, int y) {
        AppController.getInstance().pointerPressed(x, y);
    }

    public static int getScreenWidth() {
        return screen.getWidth();
    }

    public static int getScreenHeight() {
        return screen.getHeight();
    }

    /**
     * 读取MIDlet属性
     * @param id 属性编号，即属性名
     * @return 属性值，没有时为null
     */
    public static String getProperty(int id) {
        // The attribute name is the decimal number; for example, id 10 reads attribute "10".
        return AppController.getInstance().getAppProperty(String.valueOf(id));
    }

    /**
     * 读取记录存储中的记录
     * @return 记录内容，还没有记录时为null
     */
    public static byte[] loadRecord(String name) {
        try {
            // Opening with true creates a missing store, so a new store returns null, and any RMS
            // error also returns null; only record 1 is used.
            RecordStore rs = RecordStore.openRecordStore(name, true);
            byte[] data = (rs.getNumRecords() > 0) ? rs.getRecord(1) : null;
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 保存记录，取data的前n个字节
     */
    public static void saveRecord(String name, byte[] data, int n) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            // Record 1 is overwritten once it exists and is added otherwise, so the store keeps
            // one record; failures are only logged.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, n);
            } else {
                rs.addRecord(data, 0, n);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println("record " + name + " is not saved");
        }
    }

    /**
     * 取文字资源，首次调用时读入/text.txt（UTF-8，每行 编号=文字）
     */
    public static String getText(int id) {
        // The table is built only once; if /text.txt cannot be opened, it stays empty and every
        // lookup returns null.
        if (texts == null) {
            texts = new Hashtable();
            StringBuffer all = new StringBuffer();
            try {
                InputStreamReader in = new InputStreamReader(
                        DeviceUtil.class.getResourceAsStream("/text.txt"), "UTF-8");
                int c;
                while ((c = in.read()) != -1) {
                    all.append((char) c);
                }
                in.close();
            } catch (Exception e) {
                System.out.println("text is not exist");
            }
            String s = all.toString();
            int from = 0;
            while (from < s.length()) {
                int end = s.indexOf('\n', from);
                if (end < 0) {
                    end = s.length();
                }
                // For example, "7=Start" maps key "7" to "Start"; lines without '=' or starting
                // with it are skipped, and a repeated number keeps the last text.
                String line = s.substring(from, end).trim();
                int at = line.indexOf('=');
                if (at > 0) {
                    texts.put(line.substring(0, at), line.substring(at + 1));
                }
                from = end + 1;
            }
        }
        return (String) texts.get(String.valueOf(id));
    }

    /**
     * 以参数替换文字中的 {0}、{1} ...
     */
    public static String format(String pattern, String[] args) {
        // Each {i} is replaced everywhere, and the search resumes after the inserted text; for
        // example, "Launches left: {0}" with {"3"} gives "Launches left: 3".
        for (int i = 0; i < args.length; i++) {
            String mark = "{" + i + "}";
            int at = pattern.indexOf(mark);
            while (at >= 0) {
                pattern = pattern.substring(0, at) + args[i] + pattern.substring(at + mark.length());
                at = pattern.indexOf(mark, at + args[i].length());
            }
        }
        return pattern;
    }

    /**
     * 定义命令，标签取编号为textId的文字
     */
    public static void defineCommand(int id, int textId, Image icon, int n) {
        // Only the label is stored; icon and n are not used.
        commands.put(String.valueOf(id), getText(textId));
    }

    public static void setActive(boolean on) {
        active = on;
    }

    /**
     * 清除未处理的按键，恢复计时运行
     */
    public static void reset() {
        key = 0;
        active = true;
    }
}
