/*
 * Holds one dialog's content and lays it out when painted: a bordered box, a title with a rule
 * under it, word-wrapped text, and two command labels on a bottom bar in the inverted colour. The
 * wrapped lines are cached and dropped whenever the text or the size changes. Soft keys arrive
 * through DeviceUtil.key and taps through pointerPressed, and both only mark a side in choice;
 * update then reports and clears that choice. pointerPressed uses the position and bar recorded by
 * the last paint, so paint must run before it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 对话框：标题、多行文字，以及左右软键上的两个命令。
 */
public final class DialogScreen {

    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private static final Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    private int border;          // 边框宽度
    private int margin;          // 内边距
    private int background;      // 背景颜色，文字用其反色
    private String title;
    private int titleAlign;      // 0 左对齐，1 居中，2 右对齐
    private String text;         // 以反斜杠和n两个字符分行
    private int textX;           // 文字的水平偏移
    private int textY;           // 文字的垂直偏移
    private int textAlign;
    private int width;
    private int height;
    private final int[] commands = new int[2];     // 左、右软键的命令编号，0表示没有
    private final String[] labels = new String[2];  // 左、右命令的标签
    private Vector lines;        // 折行后的文字，首次绘制时生成
    private int left;            // 上次绘制的位置
    private int barTop;          // 命令栏的y坐标
    /**
     * Volatile because it may be set from input callbacks and read by update on another thread.
     */
    private volatile int choice = -1;   // 选中的一侧，-1表示没有

    public void init(int border, int margin, int background) {
        this.border = border;
        this.margin = margin;
        this.background = background;
    }

    public void setTitle(String text, Image icon, int align) {
        title = text;
        titleAlign = align;
    }

    public void setText(int x, int y, String text, Image icon, int align) {
        textX = x;
        textY = y;
        this.text = text;
        textAlign = align;
        lines = null;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        lines = null;
    }

    /**
     * @param side 0 左软键，1 右软键
     */
    public void addCommand(int id, int side) {
        commands[side] = id;
        // The label is copied now, so the id must already be defined in DeviceUtil; an undefined
        // id leaves a null label, which paint skips.
        labels[side] = (String) DeviceUtil.commands.get(String.valueOf(id));
    }

    /**
     * 重新显示：清除上次的选择和未处理的按键
     */
    public void activate() {
        // Drops a choice or key left over from earlier, so a press made before the dialog showed
        // is not taken as a selection.
        choice = -1;
        DeviceUtil.key = 0;
    }

    /**
     * @return 选中命令时为 {一侧, 命令编号}，否则为null
     */
    public int[] update(int time) {
        int key = DeviceUtil.key;
        if (key != 0) {
            DeviceUtil.key = 0;
            // Key type 2 is the left soft key, 4 the right one.
            int side = (key == 2) ? 0 : 1;
            // A key for a side without a command (0) is consumed but selects nothing.
            if (commands[side] != 0) {
                choice = side;
            }
        }
        int side = choice;
        if (side < 0) {
            return null;
        }
        // Clearing on return means one press yields one result; for example, a left key with
        // commands {24, 5} returns {0, 24}.
        choice = -1;
        return new int[]{side, commands[side]};
    }

    /**
     * 触笔点在命令栏的左半或右半时选中那一侧的命令
     */
    public void pointerPressed(int x, int y) {
        if (y >= barTop) {
            // Splits at the middle of the last painted box: at x 0 with width 176, x 87 picks left
            // and x 88 picks right; taps above the bar are ignored.
            int side = (x < left + width / 2) ? 0 : 1;
            if (commands[side] != 0) {
                choice = side;
            }
        }
    }

    public void paint(Graphics g, int x, int y) {
        int inner = border + margin;
        int h = font.getHeight();
        if (lines == null) {
            // The wrap width is the box minus border and margin on both sides and the text offset;
            // for example, width 176, border 2, margin 4 and textX 0 give 164.
            lines = wrap(text, width - inner - inner - textX);
        }
        left = x;
        // The bar is one font line high and sits inner pixels above the bottom edge.
        barTop = y + height - inner - h;

        g.setColor(background);
        g.fillRect(x, y, width, height);
        // Text and border use the RGB inverse of the background; for example, 0x000000 gives
        // 0xFFFFFF.
        g.setColor(~background & 0xFFFFFF);
        for (int i = 0; i < border; i++) {
            // Each pass draws one ring inside the previous one, so border sets the frame's
            // thickness.
            g.drawRect(x + i, y + i, width - 1 - i - i, height - 1 - i - i);
        }

        g.setFont(titleFont);
        g.drawString(title, alignX(titleAlign, x + inner, width - inner - inner), y + inner,
                anchor(titleAlign) | Graphics.TOP);
        // The body starts one margin below the title, and the rule is drawn one pixel above it
        // across the full width.
        int top = y + inner + titleFont.getHeight() + margin;
        g.drawLine(x, top - 1, x + width - 1, top - 1);

        g.setFont(font);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), alignX(textAlign, x + inner + textX, width - inner - inner - textX),
                    top + textY + i * h, anchor(textAlign) | Graphics.TOP);
        }

        if (labels[0] != null) {
            g.drawString(labels[0], x + inner, barTop, Graphics.LEFT | Graphics.TOP);
        }
        if (labels[1] != null) {
            g.drawString(labels[1], x + width - inner, barTop, Graphics.RIGHT | Graphics.TOP);
        }
    }

    // 对齐方式对应的锚点x坐标：左边、中点或右边
    private static int alignX(int align, int x, int w) {
        // align 0, 1 and 2 give x, x + w/2 and x + w; for example, x 6, w 164 and align 1 give 88.
        return x + align * w / 2;
    }

    private static int anchor(int align) {
        return (align == 0) ? Graphics.LEFT : (align == 1) ? Graphics.HCENTER : Graphics.RIGHT;
    }

    /**
     * 在反斜杠和n处分行，再按宽度折行，尽量在空格处断开
     */
    private static Vector wrap(String s, int w) {
        Vector v = new Vector();
        int from = 0;
        // Using <= lets an empty text, or one ending in the marker, still add one empty last line.
        while (from <= s.length()) {
            // The marker is the two characters backslash and n, so from steps past both.
            int end = s.indexOf("\\n", from);
            if (end < 0) {
                end = s.length();
            }
            String part = s.substring(from, end);
            while (font.stringWidth(part) > w) {
                int cut = part.length();
                // Shortens one character at a time to the longest prefix that fits, keeping at
                // least one character.
                while (cut > 1 && font.stringWidth(part.substring(0, cut)) > w) {
                    cut--;
                }
                // Prefers to break at the last space at or before the cut; the remainder is
                // trimmed so the next line does not start with a space.
                int space = part.lastIndexOf(' ', cut);
                if (space > 0) {
                    cut = space;
                }
                v.addElement(part.substring(0, cut));
                part = part.substring(cut).trim();
            }
            v.addElement(part);
            from = end + 2;
        }
        return v;
    }
}
