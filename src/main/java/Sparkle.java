/*
 * Keeps one shared, static list of small particles, each a 2x2 yellow square that moves a fixed
 * step per update in one of five directions. Callers add sparkles to the list, advance them all
 * with updateAll, draw them with renderAll and prune them with removeOutOfRange; nothing enforces
 * an order between these calls.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Sparkle {

  public static Vector instances;
  public static int stepSize;

  public int x;
  public int y;
  public int direction;
  public boolean active;

  static {
    instances = new Vector(8, 4);
    stepSize = 12;
  }

  /**
   * Direction codes are 1 left, 2 up-left, 3 right and 4 up-right; the constructor reaches only
   * these four, while code 5, straight up, needs the field set directly.
   */
  public Sparkle(int newX, int newY, boolean right, boolean up, boolean isActive) {
    x = newX;
    y = newY;
    direction = 1;
    active = isActive;
    if (right) {
      direction = 3;
    }
    if (up) {
      ++ direction;
    }
  }

  private void move() {
    int dX = 0, dY = 0;
    switch(direction) {
      case 1:
        dX = -stepSize;
        dY = 0;
        break;
      case 2:
        // With stepSize 12 this gives dX = -24/4 = -6 and dY = -36/4 = -9, so negative y is upward
        // on screen.
        dX = -2 * stepSize / 4;
        dY = -3 * stepSize / 4;
        break;
      case 3:
        dX = stepSize;
        dY = 0;
        break;
      case 4:
        dX = 2 * stepSize / 4;
        dY = -3 * stepSize / 4;
        break;
      case 5:
        dX = 0;
        dY = -stepSize;
        break;
    }
    x += dX;
    y += dY;
  }

  private void render(Graphics g, int scrollOffset) {
    // x is in world coordinates and the scroll offset turns it into a screen position; y is used
    // unchanged.
    int renderedX = x - scrollOffset;
    g.setColor(0xFFFF00);
    g.fillRect(renderedX, y, 2, 2);
  }

  public static void add(Sparkle newSparkle) {
    instances.addElement(newSparkle);
  }

  public static void updateAll() {
    Enumeration e = instances.elements();
    while (e.hasMoreElements()) {
      Sparkle current = (Sparkle)e.nextElement();
      current.move();
    }
  }

  public static void renderAll(Graphics g, int scrollOffset) {
    Enumeration e = instances.elements();
    while (e.hasMoreElements()) {
      Sparkle current = (Sparkle)e.nextElement();
      current.render(g, scrollOffset);
    }
  }

  public static void removeOutOfRange(int minX, int maxX) {
    // Walk backwards so removals do not skip the following element.
    for (int i = instances.size() - 1; i >= 0; i--) {
      Sparkle current = (Sparkle)instances.elementAt(i);
      // Only the top edge is checked for y, so a sparkle leaves vertically only by rising above 0.
      if (current.y < 0 || current.x < minX || current.x > maxX) {
        instances.removeElementAt(i);
      }
    }
  }

  public static Vector getInstances() {
    return instances;
  }
}
