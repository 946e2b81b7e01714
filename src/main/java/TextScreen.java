/*
 * Full-screen canvas that shows text wrapped to a rectangle and scrolls it one row at a time. The
 * constructor flattens the source lines into words plus "<br>" markers. paint reflows them on
 * every call into an off-screen image and copies that image to the screen. The key handlers move
 * scrollOffset or hand it back through listener.onTextScreenExit. maxScroll is exact only after
 * the first paint.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextScreen extends Canvas {
    public int areaX;
    public int areaY;
    public int areaWidth;
    public int areaHeight;
    public int scrollOffset = 0;
    public String[] lines;
    public int maxScroll;
    public MenuListener listener;
    public Font font;
    public int lineHeight;
    public int lineSpacing = -1;
    public Image buffer;
    public Graphics bufferGraphics;

    public TextScreen(int x, int y, int width, int height, String[] text, int start, int count, MenuListener listener) {
        // A Hashtable keyed 0, 1, 2... serves as an ordered list. splitLines appends words at keys
        // starting from table.size(), and a "<br>" marker follows every source line, so an empty
        // line becomes a blank row.
        Hashtable table = new Hashtable();

        int index;
        for (index = 0; index < count; index++) {
            String line = text[index + start].trim();
            if (line.length() > 0) {
                splitLines(line, ' ', table);
            }
            table.put(new Integer(table.size()), "<br>");
        }

        // Token count until paint replaces it with the last row index.
        maxScroll = table.size();
        lines = new String[table.size()];

        for (index = 0; index < table.size(); index++) {
            lines[index] = (String) table.get(new Integer(index));
        }

        initArea(x, y, width, height, lines, listener);
    }

    private void initArea(int x, int y, int width, int height,
                          String[] lines, MenuListener listener) {
        areaX = x;
        areaY = y;
        areaWidth = width;
        areaHeight = height;
        this.lines = lines;
        this.listener = listener;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        lineHeight = font.getHeight();
        // The back buffer is the listener's full size, not just the text area, and is created once
        // here.
        buffer = Image.createImage(listener.getWidth(), listener.getHeight());
        setFullScreenMode(true);
    }

    /**
     * Greedy wrap: words join the current row while the joined width stays below areaWidth;
     * otherwise the row is emitted and the word starts the next one. Rows before scrollOffset are
     * counted but not drawn, and rows past the bottom of the area are clipped. A word too wide for
     * an empty row first emits that empty row, then sits alone, clipped.
     */
    public final void paint(Graphics g) {
        bufferGraphics = buffer.getGraphics();
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(areaX, areaY, areaWidth, areaHeight);
        bufferGraphics.setClip(areaX, areaY, areaWidth, areaHeight);
        bufferGraphics.setFont(font);

        int row = 0;
        String currentLine = "";
        bufferGraphics.setColor(0xF8C810);

        for (int i = 0; i < lines.length; i++) {
            if (lines[i].equals("<br>")) {
                if (row >= scrollOffset) {
                    // The row step is lineHeight + lineSpacing, one pixel tighter than the font
                    // height. With height 14, row 5 at offset 2 is drawn at areaY + 39.
                    bufferGraphics.drawString(currentLine, areaX,
                        areaY + (row - scrollOffset) * (lineHeight + lineSpacing), Graphics.TOP | Graphics.LEFT);
                }
                currentLine = "";
                row++;
            } else if (font.stringWidth(currentLine + lines[i]) < areaWidth) {
                currentLine = currentLine + lines[i];
            } else {
                if (row >= scrollOffset) {
                    bufferGraphics.drawString(currentLine, areaX,
                        areaY + (row - scrollOffset) * (lineHeight + lineSpacing), Graphics.TOP | Graphics.LEFT);
                }
                currentLine = lines[i];
                row++;
            }
        }

        // Lets scrolling continue until the last row reaches the top.
        maxScroll = row - 1;
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        bufferGraphics = null;
    }

    /**
     * UP and DOWN move one row, clamped to 0..maxScroll. FIRE and the raw key codes -6 and -7
     * return the current offset to the listener.
     */
    public final void keyPressed(int keyCode) {
        switch(getGameAction(keyCode)) {
            case UP:
                scrollOffset--;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
                repaint();
                break;
            case DOWN:
                scrollOffset++;
                if (scrollOffset > maxScroll) {
                    scrollOffset = maxScroll;
                }
                repaint();
                break;
            case FIRE:
                listener.onTextScreenExit(scrollOffset);
                break;
        }

        switch(keyCode) {
            case -6:
                listener.onTextScreenExit(scrollOffset);
                break;
            case -7:
                listener.onTextScreenExit(scrollOffset);
                break;
        }
    }

    /**
     * Held keys keep scrolling.
     */
    public final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    /**
     * Lets other code draw into the back buffer, including outside the text area, which paint
     * leaves untouched.
     */
    public final Graphics getBufferGraphics() {
        return buffer.getGraphics();
    }

    // Splits the text after each separator; every piece keeps its trailing separator.
    private static void splitLines(String text, char separator, Hashtable table) {
        String rest;
        int index = (rest = text.trim()).indexOf(separator);
        int size = table.size();
        // Runs of separators give pieces that trim to empty and are skipped. "a  b" yields "a ",
        // then drops " ", then adds "b" after the loop without a trailing space.
        for (; index >= 0; index = (rest = rest.substring(index + 1)).indexOf(separator)) {
            String word;
            if ((word = rest.substring(0, index + 1)).trim().length() > 0) {
                table.put(new Integer(size), word);
                size++;
            }
        }
        if (rest.trim().length() > 0) {
            table.put(new Integer(size), rest);
        }
    }
}
