/*
 * Applies a 3x3 kernel to a bitmap. Each output pixel's red, green and blue are a weighted sum of
 * its 3x3 neighbourhood, divided by Factor, shifted by Offset and clamped to 0..255, and its alpha
 * is copied from the centre pixel. The kernel is filled with setAll or applyConfig before
 * computeConvolution3x3 runs.
 */
package stand.image.lib.imagetasklib.bitmaputils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ConvolutionMatrix {
    public static final int SIZE = 3;

    public double[][] Matrix;
    public double Factor = 1;
    public double Offset = 1;

    /**
     * size must be at least SIZE, because every method indexes a SIZE by SIZE grid; a smaller
     * array throws ArrayIndexOutOfBoundsException.
     */
    public ConvolutionMatrix(int size) {
        Matrix = new double[size][size];
    }

    public static Bitmap computeConvolution3x3(Bitmap src, ConvolutionMatrix matrix) {
        final int width = src.getWidth();
        final int height = src.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, src.getConfig());

        final int[][] pixels = new int[SIZE][SIZE];
        int A, R, G, B;

        for (int y = 0; y < height - (SIZE - 1); ++y) {
            for (int x = 0; x < width - (SIZE - 1); ++x) {

                for (int i = 0; i < SIZE; ++i) {
                    for (int j = 0; j < SIZE; ++j) {
                        // i moves along columns and j along rows, so Matrix[i][j] weights the
                        // pixel i to the right of and j below the window's top-left corner.
                        pixels[i][j] = src.getPixel(x + i, y + j);
                    }
                }

                A = Color.alpha(pixels[1][1]);
                R = G = B = 0;

                for (int i = 0; i < SIZE; ++i) {
                    for (int j = 0; j < SIZE; ++j) {
                        // Compound assignment into an int truncates the running sum after each
                        // term, not only at the end.
                        R += Color.red(pixels[i][j]) * matrix.Matrix[i][j];
                        G += Color.green(pixels[i][j]) * matrix.Matrix[i][j];
                        B += Color.blue(pixels[i][j]) * matrix.Matrix[i][j];
                    }
                }

                // For example, with all weights 1, Factor 9 and Offset 1 over a flat red of 90:
                // 810 / 9 + 1 = 91.
                R = (int) (R / matrix.Factor + matrix.Offset);
                if (R < 0) {
                    R = 0;
                } else if (R > 255) {
                    R = 255;
                }

                G = (int) (G / matrix.Factor + matrix.Offset);
                if (G < 0) {
                    G = 0;
                } else if (G > 255) {
                    G = 255;
                }

                B = (int) (B / matrix.Factor + matrix.Offset);
                if (B < 0) {
                    B = 0;
                } else if (B > 255) {
                    B = 255;
                }

                // Only inner pixels are written, so the one-pixel border of result stays as
                // created. Images under 3 pixels wide or high get no writes at all.
                result.setPixel(x + 1, y + 1, Color.argb(A, R, G, B));
            }
        }

        return result;
    }

    public void setAll(double value) {
        for (int i = 0; i < SIZE; ++i) {
            for (int j = 0; j < SIZE; ++j) {
                Matrix[i][j] = value;
            }
        }
    }

    public void applyConfig(double[][] config) {
        for (int i = 0; i < SIZE; ++i) {
            for (int j = 0; j < SIZE; ++j) {
                Matrix[i][j] = config[i][j];
            }
        }
    }

}
