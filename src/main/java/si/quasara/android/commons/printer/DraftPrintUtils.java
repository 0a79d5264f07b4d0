package si.quasara.android.commons.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.common.BitMatrix;

import java.util.List;

/**
 * Byte helpers of draft prints: joining command arrays, and turning a QR matrix or a bitmap into
 * an ESC/POS raster image command.
 */
public class DraftPrintUtils {

    /**
     * GS v 0 with mode 0 (normal size): print a raster bit image. It is followed by xL xH (bytes
     * per row), yL yH (rows) and the image, one bit per dot, 1 = black, the leftmost dot in the
     * highest bit.
     */
    private static final byte[] RASTER_IMAGE_COMMAND = new byte[]{0x1D, 0x76, 0x30, 0x00};

    /**
     * The arrays one after another; an empty list gives an empty array.
     */
    public static byte[] mergeArray(List<byte[]> arrays) {
        int length = 0;
        for (byte[] array : arrays) {
            length += array.length;
        }
        byte[] merged = new byte[length];
        int position = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, merged, position, array.length);
            position += array.length;
        }
        return merged;
    }

    /**
     * One dot per matrix module; a set module is printed black.
     */
    public static byte[] decodeBitMatrix(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        boolean[][] dots = new boolean[height][width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                dots[y][x] = matrix.get(x, y);
            }
        }
        return toRasterImage(dots, width, height);
    }

    /**
     * One dot per pixel; a pixel is printed black when it is mostly opaque and darker than middle
     * grey.
     */
    public static byte[] decodeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        boolean[][] dots = new boolean[height][width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                dots[y][x] = Color.alpha(pixel) >= 128 && luminance < 128;
            }
        }
        return toRasterImage(dots, width, height);
    }

    /**
     * Rows are padded with white dots to whole bytes.
     */
    private static byte[] toRasterImage(boolean[][] dots, int width, int height) {
        int bytesPerRow = (width + 7) / 8;
        byte[] command = new byte[RASTER_IMAGE_COMMAND.length + 4 + bytesPerRow * height];
        System.arraycopy(RASTER_IMAGE_COMMAND, 0, command, 0, RASTER_IMAGE_COMMAND.length);
        int i = RASTER_IMAGE_COMMAND.length;
        command[i++] = (byte) (bytesPerRow % 256);
        command[i++] = (byte) (bytesPerRow / 256);
        command[i++] = (byte) (height % 256);
        command[i++] = (byte) (height / 256);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (dots[y][x]) {
                    command[i + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
            i += bytesPerRow;
        }
        return command;
    }
}
