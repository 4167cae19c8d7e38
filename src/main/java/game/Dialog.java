/*
 * Finds dialog text by numeric id in a shared TextTable and draws strings on screen. Table lines
 * take the form id*text, and dialogData must be set before getDialog runs. drawWrapped draws on
 * the Graphics it is given, while drawOutlined always draws on GameCanvas.graphics.
 */
package game;

import javax.microedition.lcdui.Graphics;

import app.engine.GameCanvas;
import app.engine.TextTable;

public final class Dialog {

    public static TextTable dialogData;
    /**
     * Vertical distance in pixels between the rows drawn by drawWrapped.
     */
    private static int lineSpacing = 18;
    private static String[] keywords = {"biao", "dadeng", "daren", "eat", "huolun", "xuanze", "timeshort"};

    public Dialog() {
        String[] ints = new String[1];
        ints[0] = "はハha ひヒhi ふフfu へヘhe ほホho ";

        
    }

    /**
     * Returns the text after the '*' whose prefix equals the id in decimal, taken from the first
     * such line in table order, or an empty string if none matches. Example: line "12*Hello" with
     * id 12 gives "Hello", while "1*2x" does not match id 12 because the prefix is "1".
     */
    public static String getDialog(int id) {
        for (int i = 0; i < dialogData.lineCount; i++) {
            if (!dialogData.lines[i].equals("")) {
                for (int j = 0; j < dialogData.lines[i].length(); j++) {
                    if (dialogData.lines[i].substring(j, j + 1).equals("*")) {
                        if (dialogData.lines[i].substring(0, j).equals(id + "")) {
                            return dialogData.lines[i].substring(j + 1);
                        }
                    }
                }
            }
        }
        String err = "对话ID为空 ID: " + id + "   な行 なナna にニni ぬヌnu ねネne のノno";
        return "";
    }

    /**
     * Breaks text into rows of 9 characters, each 18 pixels lower than the last. For example, 20
     * characters give rows of 9, 9 and 2.
     */
    public static void drawWrapped(Graphics gameg, String dialog, int x, int y, int width) {
        int STR_SIZE = 9;
        gameg.setColor(0xffffff);
        if (dialog.length() <= STR_SIZE) {
            gameg.drawString(dialog, x, y, Graphics.HCENTER | Graphics.BOTTOM);
        } else {
            int row = (dialog.length() / STR_SIZE + (dialog.length() % STR_SIZE > 0 ? 1 : 0));
            for (int i = 0; i < row; i++) {
                if (dialog.substring(i * STR_SIZE).length() > STR_SIZE) {
                    gameg.drawString(dialog.substring(i * STR_SIZE, (i + 1) * STR_SIZE), x, y + lineSpacing * i, Graphics.HCENTER | Graphics.BOTTOM);
                } else {
                    gameg.drawString(dialog.substring(i * STR_SIZE), x, y + lineSpacing * i, Graphics.HCENTER | Graphics.BOTTOM);
                }
            }

        }

    }

    /**
     * The stroke copies, offset one pixel each way, are drawn first so that the fill copy ends on
     * top.
     */
    public static final void drawOutlined(String text, int fillColor, int strokeColor, int x, int y, int anchor) {
        GameCanvas.graphics.setColor(strokeColor);
        GameCanvas.graphics.drawString(text, x - 1, y, anchor);
        GameCanvas.graphics.drawString(text, x + 1, y, anchor);
        GameCanvas.graphics.drawString(text, x, y - 1, anchor);
        GameCanvas.graphics.drawString(text, x, y + 1, anchor);
        GameCanvas.graphics.setColor(fillColor);
        GameCanvas.graphics.drawString(text, x, y, anchor);
    }
}
