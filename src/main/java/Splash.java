/*
 * Shows a logo splash screen and reports when it is done. The static initializer works out all
 * sizes and positions from the screen width and height, and picks a font. loadImages fetches the
 * pictures. Each paint call redraws the two logos and moves a small state machine on by one step:
 * a third image slides in from the right and is then held in place until a frame count runs out,
 * after which finished becomes true. All state is static, so there is one splash per program run.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Splash {

    public static final int screenWidth;     // 屏幕宽度
    private static int screenHeight;     // 屏幕高度

    private static boolean isSmallScreen;    // 是否是小屏幕(宽128)

    private static int logoHeight;         // Logo高度
    private static int logoWidth;          // 第1个Logo宽度
    private static int secondLogoWidth; // 第2个Logo宽度
    private static int arrowHeight;

    private static int logoX;
    private static int topY;              // 第1个Logo的y坐标
    private static int secondLogoX;
    private static int secondLogoY;
    private static int arrowX;
    private static int arrowY;
    private static int arrowStep;          // 偏移步幅

    private static int state;            // 动画状态
    private static int arrowIndex;
    private static int frameCounter;             // 帧数计数器

    private static Font font;                    // 字体

    private static Image logoImageA;             // 两个Logo共用的图片
    private static Image logoImageB;             // 滑动的图片
    public static Image splashImage;
    public static Image logoImageC;

    public static boolean ready;
    public static boolean finished;      // 结束标志

    static {
        screenWidth = DeviceUtil.getScreenWidth();
        screenHeight = DeviceUtil.getScreenHeight();
        // Only a width of exactly 128 counts as small. Every other width takes the larger logo and
        // arrow sizes.
        isSmallScreen = screenWidth == 128;
        logoHeight = (isSmallScreen) ? 52 : 77;
        logoWidth = (isSmallScreen) ? 79 : 116;
        secondLogoWidth = (isSmallScreen) ? 47 : 61;
        arrowHeight = (isSmallScreen) ? 37 : 54;

        // Centers the first logo. For example, a width of 240 gives (240 - 116) >> 1 = 62.
        logoX = (screenWidth - logoWidth) >> 1;
        topY = (screenHeight - logoHeight - ((isSmallScreen) ? 50 : 64)) / 3;

        // Widths other than 128, 176, 208, 240 and 320 give 0 for secondLogoX, arrowX and
        // arrowStep, so the arrow has no slide distance on those screens.
        secondLogoX = (screenWidth == 128) ? 6 : (screenWidth == 176) ? 5 : (screenWidth == 208) ? 21 :
                (screenWidth == 240) ? 27 : (screenWidth == 320) ? 67 : 0;
        secondLogoY = topY + topY + logoHeight;
        arrowX = (screenWidth == 128) ? 60 : (screenWidth == 176) ? 75 : (screenWidth == 208) ? 91 :
                (screenWidth == 240) ? 117 : (screenWidth == 320) ? 157 : 0;
        // Centers the arrow vertically against the second logo, for example 195 + (77 - 54) / 2 =
        // 206.
        arrowY = secondLogoY + (logoHeight - arrowHeight) / 2;
        arrowStep = (screenWidth == 128) ? 14 : (screenWidth == 176) ? 16 : (screenWidth == 208) ? 16 :
                (screenWidth == 240) ? 25 : (screenWidth == 320) ? 33 : 0;

        state = 0;
        frameCounter = 0;

        // 动态选取高度最接近18的字体
        int fontSize = 18;
        // Trace: heights of 12, 16 and 22 give differences of 6, 2 and 4, so best becomes 1 and
        // SIZE_MEDIUM is chosen.
        final int[] fontHeights = {
            Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,
            Font.SIZE_SMALL).getHeight(),
            Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,
            Font.SIZE_MEDIUM).getHeight(),
            Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,
            Font.SIZE_LARGE).getHeight()
        };
        int bestDiff = 100;
        int best = -1;
        // Keeps the size whose height is closest to 18. The strict less-than lets the smaller size
        // win a tie. If every height is 100 or more away from 18, best stays -1 and SIZE_LARGE is
        // used.
        for (int i = 0; i < 3; i++) {
            if (Math.abs(fontHeights[i] - fontSize) < bestDiff) {
                best = i;
                bestDiff = Math.abs(fontHeights[i] - fontSize);
            }
        }
        int size = (best == 0) ? Font.SIZE_SMALL : (best == 1) ? Font.SIZE_MEDIUM : Font.SIZE_LARGE;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);

        logoImageA = null;
        logoImageB = null;
        splashImage = null;
        logoImageC = null;

        ready = true;
        finished = false;
    }

    public static void loadImages() {
        // Only logoImageB is checked. If the first createImage throws, logoImageB stays null and a
        // later call tries again. A failure after logo_3.png has loaded leaves logoImageB set, so
        // the later images are not retried. The exception is caught, so the caller sees no error.
        if (logoImageB == null) { // 防止重新加载图片
            try {
                logoImageA = Image.createImage("/logo_12.png");
                logoImageB = Image.createImage("/logo_3.png");
                splashImage = Image.createImage("/splash.png");
                logoImageC = Image.createImage("/logo_0.png");
            } catch (Exception e) {
                System.out.println("LOGO picture is not exist");
            }
        }
    }

    /**
     * 画Logo
     * @param offsetX 图片内的水平偏移
     * @param width 宽度
     * @param height 高度
     */
    private static void drawLogo(Image image, int x, int y, int offsetX,
            int startp, int width, int height, Graphics g) {
        // Setting the clip before drawing is what hides the parts of the shared image outside the
        // strip.
        g.setClip(x, y, width, height);
        // Shifts the image left by offsetX and clips to width by height, so only that strip of a
        // shared image shows.
        g.drawImage(image, x - offsetX, y, Graphics.LEFT | Graphics.TOP);
        // 恢复全屏裁剪区域
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * 画出Logo
     * @param g Graphics
     */
    public static void paint(Graphics g) {
        // 刷新背景，使用白色
        g.setColor(0xFFFFFF);
        // Clearing to white each call is needed because paint redraws the whole screen from
        // scratch on every frame.
        g.fillRect(0, 0, screenWidth, screenHeight);

        // 画两个Logo
        drawLogo(logoImageA, logoX, topY, 0, 0, logoWidth, logoHeight, g);        
        // Shows the strip that starts logoWidth pixels into logoImageA and is secondLogoWidth
        // wide. logoImageA therefore holds the two logos side by side.
        drawLogo(logoImageA, secondLogoX, secondLogoY, logoWidth, 0, secondLogoWidth, logoHeight, g);

        // Moves one step per paint: 0 to 10 to 1 (six slide frames) to 20 to 2 (hold), then -1.
        // The images come from loadImages, so it is expected to run before painting starts.
        switch (state) {
            case 0:
                // States 0 and 10 each spend one frame drawing only the logos before the slide
                // begins.
                state = 10;
                break;

            case 1:
                // 图片逐帧滑向固定位置
                g.drawImage(logoImageB, arrowX + (arrowIndex * arrowStep), arrowY,
                        Graphics.LEFT | Graphics.TOP);
                arrowIndex--;
                if (arrowIndex < 0) {
                    // The switch happens after the frame drawn at index 0, once the decrement has
                    // reached -1.
                    state = 20;
                }
                break;

            case 2:
                g.drawImage(logoImageB, arrowX, arrowY, Graphics.LEFT | Graphics.TOP);

                // 计满100帧后结束Logo
                frameCounter++;
                // frameCounter starts at 0 in the static block and counts only state-2 frames, so
                // the hold ends on the 100th of them.
                if (frameCounter == 100) {
                    logoImageA = null;
                    logoImageB = null;
                    System.gc();
                    // State -1 falls into default, so the slide and hold never run again. The
                    // finished flag is what tells callers the splash is over.
                    state = -1;
                    finished = true;
                }
                break;

            case 10:
                // 初始化滑动步数
                arrowIndex = 5;
                state = 1;
                break;

            case 20:
                g.drawImage(logoImageB, arrowX, arrowY, Graphics.LEFT | Graphics.TOP);
                state = 2;
                break;
            default:
                break;
        }

    }
}
