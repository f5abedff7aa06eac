// Stand-in renderer for the app's backend stand-in: plain PNGs for sticker images and for the static map.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class Renderer {

    private Renderer() {
    }

    /**
     * A square of one colour per sticker (the colour follows from the set and sticker ids).
     */
    static byte[] sticker(int setId, int stickerId, int side) {
        Color c = Color.getHSBColor(((setId * 31 + stickerId) * 0.618034f) % 1f, 0.6f, 0.9f);
        return png(side, side, c, null);
    }

    /**
     * A static map placeholder: a solid colour with a darker dot in the centre for the marker.
     */
    static byte[] staticMap(int w, int h) {
        Color c = new Color(0xCFE3C7);
        return png(w, h, c, c.darker().darker());
    }

    private static byte[] png(int w, int h, Color fill, Color dot) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(fill);
        g.fillRect(0, 0, w, h);
        if (dot != null) {
            int r = Math.max(2, Math.min(w, h) / 16);
            g.setColor(dot);
            g.fillOval(w / 2 - r, h / 2 - r, 2 * r, 2 * r);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
