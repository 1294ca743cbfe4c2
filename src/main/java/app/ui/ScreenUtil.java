/*
 * Static drawing helpers for a fixed 176 × 204 screen that use the default font. They cover image
 * loading, centered multi-line text, and clip-based drawing of a sub-rectangle of an image, either
 * plain or mirrored. Each clipped draw resets the clip to the full screen afterwards, so any clip
 * a caller set beforehand is lost.
 */
package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScreenUtil
{

    public static final ScreenUtil instance = new ScreenUtil();

    public ScreenUtil()
    {
    }

    public static Image loadImage(String s)
    {
        Image image;
        try
        {
            // On failure the path is printed and null is returned, so callers must handle a
            // missing image.
            image = Image.createImage(s);
        }
        catch (Exception exception)
        {
            System.out.println("path" + s);
            image = null;
            exception.printStackTrace();
        }
        return image;
    }

    public static final void drawTextLines(Graphics g, String lines[], int startLine, int endLine, int startY, int color)
    {
        // Lines without a 'T' share one left edge that centers the widest of them. For example, a
        // widest line of 100 pixels gives startX = (176 − 100) / 2 = 38. If every line in range
        // contains a 'T', the width is 0 and startX is 88.
        int startX = (screenWidth - maxLineWidth(lines, startLine, endLine, font)) / 2;
        int lineHeight = font.getHeight();
        g.setColor(color);
        g.setFont(font);
        int i = startLine;

        // Draws lines from startLine up to endLine − 1 and stops early at the end of the array. j
        // counts drawn rows, so the first line sits at startY, the next at startY plus one font
        // height, and so on.
        for (int j = 0; (i < endLine) && (i < lines.length); j++)
        {
            // lines containing 'T' are centered individually, with their first character dropped
            if (lines[i].indexOf("T") != -1)
            {
                String s = lines[i].substring(1, lines[i].length());
                g.drawString(s, (screenWidth - font.stringWidth(s)) / 2, startY + j * lineHeight, 0);
            }
            else
            {
                g.drawString(lines[i], startX, startY + j * lineHeight, 0);
            }

            i++;
        }
    }

    public static final void drawClippedImage(Graphics g, Image image, int x, int y, int offsetX, int offsetY, int width, int height)
    {
        // Limits drawing to a width × height area at x, y. The image is shifted so that its pixel
        // at offsetX, offsetY lands at x, y.
        g.setClip(x, y, width, height);
        g.drawImage(image, x - offsetX, y - offsetY, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static final void drawTiledImageX(Graphics g, Image image, int x, int y, int offsetX, int offsetY, int endX, int height)
    {
        // draws the region column by column, horizontally mirrored
        for (int i = 0; i < endX; i++)
        {
            // Each one-pixel-wide clip at x + i shows image column offsetX + endX − 1 − i. With
            // offsetX 10 and endX 3, the columns drawn are 12, 11 and 10.
            g.setClip(x + i, y, 1, height);
            g.drawImage(image, x + i - offsetX - endX + i + 1, y - offsetY, 0);
        }

        g.setClip(0, 0, screenWidth, screenHeight);
    }

    private static final int maxLineWidth(String lines[], int start, int end, Font fnt)
    {
        int maxWidth = 0;

        for (int i = start; (i < end) && (i < lines.length); i++)
        {
            // Lines containing 'T' are left out of the width because drawTextLines centers each of
            // them separately.
            if ((lines[i].indexOf("T") == -1) && (maxWidth < fnt.stringWidth(lines[i])))
            {
                maxWidth = fnt.stringWidth(lines[i]);
            }
        }

        return maxWidth;
    }

    public static final int screenWidth = 176;
    public static final int screenHeight = 204;
    public static final Font font;
    public static final byte leftSoftKey = -21;
    public static final byte rightSoftKey = -22;
    public static final int white = 0xffffff;
    public static final int defaultColor;
    public static final String copyrightLines[] =
    {
        "\u8425\u8FD0\u5546\uFF1A\u793A\u4F8B\u8FD0\u8425", "\u7F51\u7AD9:www.publisher.example", "\u5BA2\u670D\u7535\u8BDD:", "000-00000000", "\u5BA2\u670DE-MAIL:", "service@publisher.example", "\u5F00\u53D1\u5546:\u793A\u4F8B\u5DE5\u4F5C\u5BA4", "\u7F51\u7AD9:", "www.developer.example", "\u5BA2\u670D\u7535\u8BDD:", "0000-0000000"
    };

    static
    {
        font = Font.getDefaultFont();
        defaultColor = 0xffffff;
    }
}
