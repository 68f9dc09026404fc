/*
 * Represents one item of a drawn menu: its bounds, a type, text or image, a price line and action
 * strings. vpaint draws it in one of three styles chosen by iType, using the shared colours and
 * flags in Styles. iGetWidthText gives the width needed for its text, with padding.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuObject {
    public int iX = 0;
    public int iY = 0;
    public int iWidth = 0;
    public int iHeight = 0;
    /**
     * Selects the drawing in vpaint. 0 draws an image or a header bar, 1 draws a text item with a
     * price line below, and 2 draws an image row with text. Other values draw nothing.
     */
    public int iType = 0;
    public int iAlign = 1;
    public String sDisplayText = "";
    public Image imDisplayImage = null;
    public Font fThis = null;
    public String sAction = "";
    public String sActionDetails = "";
    public int iID = 0;
    public String sAlertMsg = "";
    /**
     * Drawn by type 1 as a second line, one font height below sDisplayText.
     */
    public String sPrice = "";

    public MenuObject() {
    }

    public MenuObject(int iX, int iY, int iWidth, int iHeight, int iType) {
        this.iX = iX;
        this.iY = iY;
        this.iWidth = iWidth;
        this.iHeight = iHeight;
        this.iType = iType;
    }

    public MenuObject(int iX, int iY, int iWidth, int iHeight, int iType, String sDisplayText) {
        this.iX = iX;
        this.iY = iY;
        this.iWidth = iWidth;
        this.iHeight = iHeight;
        this.iType = iType;
        this.sDisplayText = sDisplayText;
    }

    public MenuObject(int iType, String sDisplayText) {
        this.iType = iType;
        this.sDisplayText = sDisplayText;
    }

    public MenuObject(int iType, String sDisplayText, String sAction) {
        this.iType = iType;
        this.sDisplayText = sDisplayText;
        this.sAction = sAction;
    }

    public MenuObject(int iType, Image imDisplayImage) {
        this.iType = iType;
        this.imDisplayImage = imDisplayImage;
    }

    public MenuObject(int iType, String idText, Image imDisplayImage, String sDisplayText, String sAction) {
        this.iType = iType;
        // idText must be a decimal integer; otherwise Integer.parseInt throws
        // NumberFormatException.
        this.iID = Integer.parseInt(idText);
        this.imDisplayImage = imDisplayImage;
        this.sDisplayText = sDisplayText;
        this.sAction = sAction;
    }

    public void vpaint(Graphics graphics, boolean highlighted) {
        switch (this.iType) {
            case 0: {
                if (this.imDisplayImage != null) {
                    // The image is centred at iWidth / 2, not iX + iWidth / 2. Anchor 17 is
                    // Graphics.HCENTER | Graphics.TOP. When an image is set, the text is not
                    // drawn.
                    graphics.drawImage(this.imDisplayImage, this.iWidth / 2, this.iY, 17);
                    break;
                }
                // A type 0 item with neither an image nor text draws nothing.
                if (this.sDisplayText.length() <= 0) break;
                graphics.setColor(Styles.HEADER_BACK);
                graphics.setFont(Font.getFont(64, 1, 0));
                // The bar is sized to the bold header font plus 2 pixels, ignoring iHeight.
                graphics.fillRect(this.iX, this.iY, this.iWidth, graphics.getFont().getHeight() + 2);
                graphics.setColor(Styles.HEADER_COLOR);
                graphics.drawString(this.sDisplayText, this.iX + this.iWidth / 2, this.iY, 17);
                break;
            }
            case 1: {
                // Font.getFont(64, 0, 8) is the proportional, plain, small font; iGetWidthText
                // measures with the same font.
                graphics.setFont(Font.getFont(64, 0, 8));
                if (highlighted) {
                    graphics.setColor(Styles.MENU_COLOR_HI);
                    // The highlight fill starts one pixel left of iX.
                    graphics.fillRect(this.iX - 1, this.iY, this.iWidth, this.iHeight);
                    graphics.setColor(Styles.MENU_BACK_HI);
                    // The highlighted text is drawn in MENU_BACK_HI on a MENU_COLOR_HI fill.
                    graphics.drawString(this.sDisplayText, this.iX + this.iWidth / 2, this.iY, 17);
                    graphics.drawString(this.sPrice, this.iX + this.iWidth / 2, this.iY + graphics.getFont().getHeight(), 17);
                } else {
                    graphics.setColor(Styles.MENU_BACK);
                    if (!Styles.BG_IMG_EXISTS) {
                        // With a background image, the unhighlighted item gets no fill, so the
                        // image shows through.
                        graphics.fillRect(this.iX, this.iY, this.iWidth, this.iHeight);
                    }
                    // Over the fill the text takes its own colour; over a background image it keeps
                    // MENU_COLOR_HI.
                    graphics.setColor(Styles.BG_IMG_EXISTS ? Styles.MENU_COLOR_HI : Styles.MENU_COLOR);
                    graphics.drawString(this.sDisplayText, this.iX + this.iWidth / 2, this.iY, 17);
                    graphics.drawString(this.sPrice, this.iX + this.iWidth / 2, this.iY + graphics.getFont().getHeight(), 17);
                }
                // The separator is drawn 2 pixels above the item's top, from iX to the x value
                // iWidth.
                if (!Styles.IS_LINE_REQ) break;
                graphics.setColor(Styles.LINE_COLOR);
                graphics.drawLine(this.iX, this.iY - 2, this.iWidth, this.iY - 2);
                break;
            }
            case 2: {
                graphics.setFont(Font.getFont(64, 0, 8));
                if (highlighted) {
                    graphics.setColor(Styles.ODP_BACK_HI);
                    graphics.fillRect(this.iX, this.iY, this.iWidth, this.iHeight);
                    graphics.setColor(Styles.ODP_COLOR_HI);
                    // Type 2 needs imDisplayImage; the text is placed using the image's width and
                    // height.
                    graphics.drawImage(this.imDisplayImage, this.iX, this.iY + 2, 0);
                    // The text starts 10 pixels right of the image and sits at half the image's
                    // height. Anchor 0 is taken as top-left.
                    graphics.drawString(this.sDisplayText, this.iX + (this.imDisplayImage.getWidth() + 10), this.iY + this.imDisplayImage.getHeight() / 2, 0);
                    break;
                }
                graphics.setColor(Styles.ODP_BACK);
                if (!Styles.BG_IMG_EXISTS) {
                    graphics.fillRect(this.iX, this.iY, this.iWidth, this.iHeight);
                }
                // Over a background image, the unhighlighted text uses ODP_BACK.
                graphics.setColor(Styles.BG_IMG_EXISTS ? Styles.ODP_BACK : Styles.ODP_COLOR);
                graphics.drawImage(this.imDisplayImage, this.iX, this.iY + 2, 0);
                graphics.drawString(this.sDisplayText, this.iX + (this.imDisplayImage.getWidth() + 10), this.iY + this.imDisplayImage.getHeight() / 2, 0);
            }
        }
    }

    public int iGetWidthText(Graphics graphics, int minWidth) {
        int width = 0;
        for (int i = 0; i < this.sDisplayText.length(); ++i) {
            width += Font.getFont(64, 0, 8).charWidth(this.sDisplayText.charAt(i));
        }
        // Adds 10 pixels of padding and never goes below minWidth. For example, text 50 pixels
        // wide with minWidth 80 gives 80, and text 90 pixels wide gives 100.
        return width + 10 > minWidth ? width + 10 : minWidth;
    }
}
