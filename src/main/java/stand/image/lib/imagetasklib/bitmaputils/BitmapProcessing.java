package stand.image.lib.imagetasklib.bitmaputils;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;

/**
 * The pixel work behind the image effects. Each method reads the source's pixels and returns a new
 * bitmap of the same size; alpha is kept and channels are clamped to 0..255.
 */
public class BitmapProcessing {

    /** The new value of channel c (0 red, 1 green, 2 blue) of a pixel. */
    private interface ChannelFilter {
        double apply(int pixel, int c);
    }

    private static int channel(int pixel, int c) {
        // c = 0, 1 and 2 shift by 16, 8 and 0, picking red, green and blue from an ARGB int.
        return (pixel >> (16 - 8 * c)) & 0xff;
    }

    private static int clamp(double value) {
        // Rounds before clamping, so 255.6 becomes 256 and then 255.
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }

    private static double luminance(int pixel) {
        // The weights add up to 1, so white stays 255 and black stays 0.
        return 0.299 * Color.red(pixel) + 0.587 * Color.green(pixel) + 0.114 * Color.blue(pixel);
    }

    private static int[] pixels(Bitmap src) {
        int[] pixels = new int[src.getWidth() * src.getHeight()];
        src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        return pixels;
    }

    private static Bitmap filter(Bitmap src, ChannelFilter filter) {
        int[] pixels = pixels(src);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Color.argb(Color.alpha(p), clamp(filter.apply(p, 0)), clamp(filter.apply(p, 1)),
                    clamp(filter.apply(p, 2)));
        }
        // The result is always ARGB_8888, whatever the source's config.
        return Bitmap.createBitmap(pixels, src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /** Turns the hue by the given degrees and scales the saturation. */
    private static Bitmap hsv(Bitmap src, float degrees, float saturation) {
        int[] pixels = pixels(src);
        float[] hsv = new float[3];
        for (int i = 0; i < pixels.length; i++) {
            Color.colorToHSV(pixels[i], hsv);
            // A positive turn wraps around, so 300 + 90 gives 30.
            hsv[0] = (hsv[0] + degrees) % 360;
            // Saturation is capped at 1, the top of the HSV range.
            hsv[1] = Math.min(1, hsv[1] * saturation);
            pixels[i] = Color.HSVToColor(Color.alpha(pixels[i]), hsv);
        }
        return Bitmap.createBitmap(pixels, src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /** Scales the saturation by percent/100. */
    public Bitmap saturation(Bitmap src, int percent) {
        return hsv(src, 0, percent / 100f);
    }

    /** Turns the hue by the given degrees. */
    public Bitmap hue(Bitmap src, int degrees) {
        return hsv(src, degrees, 1);
    }

    /** Rounds every channel to a multiple of offset: fewer colours. */
    public Bitmap cdepth(Bitmap src, final int offset) {
        // Offset must be positive; 0 throws ArithmeticException. With offset 64, channel 100 gives
        // (100+32)/64*64 = 128, and 255 gives 256, which clamps to 255.
        return filter(src, (p, c) -> (channel(p, c) + offset / 2) / offset * offset);
    }

    public Bitmap brightness(Bitmap src, final int value) {
        return filter(src, (p, c) -> channel(p, c) + value);
    }

    /** Spreads the channels away from the middle grey; value 100 quadruples the spread. */
    public Bitmap contrast(Bitmap src, int value) {
        // A value of 100 gives a factor of 4. A value of -100 gives 0, turning every channel to
        // 127.5, which rounds to 128.
        final double factor = Math.pow((100 + value) / 100.0, 2);
        return filter(src, (p, c) -> (channel(p, c) - 127.5) * factor + 127.5);
    }

    /** Adds a random amount from -32 to 32 to every channel. */
    public Bitmap noise(Bitmap src) {
        final Random random = new Random();
        // nextInt(65) gives 0 to 64.
        return filter(src, (p, c) -> channel(p, c) + random.nextInt(65) - 32);
    }

    /** Keeps the given percent of red, green and blue. */
    public Bitmap cfilter(Bitmap src, int red, int green, int blue) {
        final int[] percent = {red, green, blue};
        // 100 keeps a channel as it is. Above 100 raises it, up to the 255 cap.
        return filter(src, (p, c) -> channel(p, c) * percent[c] / 100.0);
    }

    /** Gamma above 1 lightens that channel, below 1 darkens it. */
    public Bitmap gamma(Bitmap src, double red, double green, double blue) {
        final double[] gamma = {red, green, blue};
        // A gamma of 2 turns 64 into 255*sqrt(64/255), about 128.
        return filter(src, (p, c) -> 255 * Math.pow(channel(p, c) / 255.0, 1 / gamma[c]));
    }

    public Bitmap grayscale(Bitmap src) {
        // All three channels get the same value, so the pixel is grey.
        return filter(src, (p, c) -> luminance(p));
    }

    /** Grey plus depth times the given weight of each channel. */
    public Bitmap sepiaEffect(Bitmap src, int depth, double red, double green, double blue) {
        final double[] weight = {red, green, blue};
        return filter(src, (p, c) -> luminance(p) + depth * weight[c]);
    }

    /** Raises one channel (1 red, 2 green, 3 blue) by percent. */
    public Bitmap boost(Bitmap src, int type, float percent) {
        // A type outside 1 to 3 leaves the image unchanged. percent is a float, so the division
        // keeps fractions.
        return filter(src, (p, c) -> c == type - 1 ? channel(p, c) * (1 + percent / 100) : channel(p, c));
    }

    /** Multiplies every channel by the colour's. */
    public Bitmap tint(Bitmap src, int color) {
        // White keeps the image as it is; black makes it black.
        return filter(src, (p, c) -> channel(p, c) * channel(color, c) / 255.0);
    }
}
