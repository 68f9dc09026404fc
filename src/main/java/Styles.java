/**
 * Holds mutable static colours and drawing flags that MenuObject.vpaint reads for every item. The
 * colours are ints that Graphics.setColor takes as 0xRRGGBB. BG_IMG_EXISTS skips the unhighlighted
 * fills and switches text colours, and IS_LINE_REQ adds separator lines. COLOR_BG_FOOTER copies
 * COLOR_BG_HEADER once, at class initialisation, so a later change to the header colour does not
 * carry over.
 */
public class Styles {
    public static int COLOR_BG_HEADER = 16019490;
    public static int COLOR_BG_FOOTER = COLOR_BG_HEADER;
    public static int COLOR_BG_CANVAS = 16777215;
    public static int COLOR_TXT_HIGH = 0;
    public static int COLOR_ZONE_BOUNDARY = 0;
    public static int COLOR_MENU_BACK = 0;
    public static int COLOR_MENU_bgColor = 3355443;
    public static int COLOR_MENU_bgFocusedColor = 13421772;
    public static int COLOR_MENU_foreColor = 16777215;
    public static int COLOR_MENU_foreFocusedColor = 0;
    public static int HEADER_COLOR = 0;
    public static int HEADER_BACK = 13421772;
    public static int MENU_COLOR = 16777215;
    public static int MENU_COLOR_HI = 0;
    public static int MENU_BACK = 0;
    public static int MENU_BACK_HI = 2456831;
    public static int ODP_COLOR = 16777215;
    public static int ODP_COLOR_HI = 0;
    public static int ODP_BACK = 0;
    public static int ODP_BACK_HI = 2456831;
    public static int BG_COLOR = 0;
    public static boolean BG_IMG_EXISTS = true;
    public static int LINE_COLOR = 2109771;
    public static boolean IS_LINE_REQ = true;
    public static boolean isCustomFont = false;
    public static int LeftPadding = 3;
}
