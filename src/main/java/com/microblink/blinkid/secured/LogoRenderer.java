/*
 * Draws a fixed vector logo onto an Android Canvas, fitted into a box the caller gives, by filling
 * seven hard-coded paths in one fill color. On the first call, drawLogo allocates its Paint, Path
 * and Matrix objects. Later calls reuse them, but every call rebuilds each path from scratch. Each
 * call moves the canvas to the box origin and scales it from a design space 2168 units wide and
 * 226 units tall. It then draws each path between its own save and restore, and undoes the outer
 * save at the end, so the caller's canvas matrix and clip come back unchanged. Between calls, the
 * only state kept is the objects held by the instance.
 */
package com.microblink.blinkid.secured;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

/**
 * Each instance owns its own cached Paint, Path and Matrix objects, so two renderers never share
 * path data. Only the static point buffer below is common to all instances.
 */
public class LogoRenderer {

    private static final float[] pointBuffer = new float[2 * 4];

    /**
     * Starts false, so every object field below stays null until the first drawLogo call sets this
     * flag and allocates them. No other code may touch those fields before that first draw.
     */
    private boolean initialized;
    /**
     * Serves as the base paint. It is set up again on every call and then copied into fillPaint,
     * and no path is drawn with it directly.
     */
    private Paint textPaint;
    private Typeface sansTypeface;
    /**
     * Not allocated during setup. It is reassigned from canvas.getMatrix on every call, so it
     * holds whatever transform the canvas has at that point, including the translate and scale
     * applied below.
     */
    private Matrix baseMatrix;
    private Matrix canvasMatrix;
    /**
     * Does the actual filling: a copy of textPaint with the fill color changed.
     */
    private Paint fillPaint;
    private Path nPath;
    private Matrix inverseMatrix;
    private Path barPath;
    private Matrix barMatrix;
    private Path textPath;
    private Matrix textMatrix;
    private Path lPath;
    private Matrix lPathMatrix;
    private Path stemPath;
    private Matrix stemMatrix;
    private Path nTwoPath;
    private Matrix nTwoMatrix;
    private Path xPath;
    private Matrix xMatrix;
    private Matrix finalMatrix;

    /**
     * barX and barY give the box's top-left corner in the caller's canvas units, and boxWidth and
     * boxHeight give its size. The logo is stretched to fill the box exactly, so its aspect ratio
     * is kept only when the box has the 2168:226 proportion. A zero width or height scales the
     * drawing to nothing, and a negative one mirrors it, as Canvas.scale does.
     */
    public void drawLogo(Canvas canvas, int barX, int barY, int boxWidth, int boxHeight) {
        // The first call allocates every reusable object; later calls skip this block and only
        // reset and refill them, so normal drawing creates no new Path, Paint or Matrix objects.
        if (!initialized) {
            initialized = true;

            textPaint = new Paint();
            sansTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
            baseMatrix = new Matrix();

            // allocate memory for paths and paint
            fillPaint = new Paint();
            nPath = new Path();
            inverseMatrix = new Matrix();
            barPath = new Path();
            barMatrix = new Matrix();
            textPath = new Path();
            textMatrix = new Matrix();
            lPath = new Path();
            lPathMatrix = new Matrix();
            stemPath = new Path();
            stemMatrix = new Matrix();
            nTwoPath = new Path();
            nTwoMatrix = new Matrix();
            xPath = new Path();
            xMatrix = new Matrix();
            finalMatrix = new Matrix();
        }

        // Outer save, matched by the final restore of the method. Drop either one and the
        // translate and scale below stay on the caller's canvas, shifting everything the caller
        // draws afterwards.
        canvas.save();
        // Translating before scaling means barX and barY are taken in unscaled canvas units, and
        // all path coordinates are then scaled around the box's top-left corner.
        canvas.translate(barX, barY);
        // The float literals force floating-point division; with an int divisor, 1084 / 2168 would
        // give 0 and collapse the logo. Example: boxWidth 1084 and boxHeight 113 give a scale of
        // 0.5 on both axes, so the design point (224, 220) lands at (barX + 112, barY + 110).
        canvas.scale(boxWidth / 2168f, boxHeight / 226f);
        // Prepare paint for fill.
        textPaint.reset();
        textPaint.setFlags(0x181);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(Typeface.DEFAULT);
        // Black fill. Colors might be overridden in nested groups.
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(16);
        textPaint.setTypeface(sansTypeface);
        textPaint.setStrikeThruText(false);
        textPaint.setUnderlineText(false);
        // Render
        // Begin graphic viewport:
        // Add base matrix.
        baseMatrix.reset();
        // Apply base matrix.
        canvas.concat(baseMatrix);
        // set current canvas matrix
        canvasMatrix = canvas.getMatrix();
        // Render paths
        // Prepare paint for fill.
        fillPaint.reset();
        // set copies every attribute of textPaint, including its color, so the color change on the
        // next line has to come after this copy, or the black from textPaint would replace it.
        fillPaint.set(textPaint);
        // Color: 0xff49b0e3
        fillPaint.setColor(0xff49b0e3);
        // Nested viewport:
        canvas.save();
        // Reset clears the contours added on the previous call; without it, each draw would append
        // another copy of the outline, and the path would grow every frame.
        nPath.reset();
        // One closed contour spanning x 0 to 224 and y 5 to 220 in design units. Since it never
        // crosses itself, nonzero winding fills it solidly.
        nPath.moveTo(180.593f, 5.0f);
        nPath.lineTo(112.9f, 167.77101f);
        nPath.lineTo(111.69701f, 167.77101f);
        nPath.lineTo(43.407f, 5.0f);
        nPath.lineTo(0.0f, 5.0f);
        nPath.lineTo(0.0f, 220.0f);
        nPath.lineTo(29.14f, 220.0f);
        nPath.lineTo(29.14f, 43.264004f);
        nPath.lineTo(29.746002f, 43.264004f);
        nPath.lineTo(102.284004f, 220.0f);
        nPath.lineTo(121.70801f, 220.0f);
        nPath.lineTo(194.246f, 43.264004f);
        nPath.lineTo(194.852f, 43.264004f);
        nPath.lineTo(194.852f, 220.0f);
        nPath.lineTo(224.0f, 220.0f);
        nPath.lineTo(224.0f, 5.0f);
        nPath.close();
        // nonzero
        nPath.setFillType(Path.FillType.WINDING);
        // Apply canvasMatrix, get inverseMatrix and apply to point buffer
        inverseMatrix.reset();
        canvasMatrix.invert(inverseMatrix);
        inverseMatrix.preConcat(canvasMatrix);
        inverseMatrix.mapPoints(pointBuffer);
        // Fill
        canvas.drawPath(nPath, fillPaint);
        // Restore viewport after path render.
        canvas.restore();

        // Nested viewport:
        canvas.save();
        // Plain rectangle from x 314 to 343 and y 5 to 220, 29 units wide; four points plus close.
        barPath.reset();
        barPath.moveTo(314.0f, 220.0f);
        barPath.lineTo(343.0f, 220.0f);
        barPath.lineTo(343.0f, 5.0f);
        barPath.lineTo(314.0f, 5.0f);
        barPath.close();
        // nonzero
        barPath.setFillType(Path.FillType.WINDING);
        // Apply canvasMatrix, get inverseMatrix and apply to point buffer
        barMatrix.reset();
        canvasMatrix.invert(barMatrix);
        barMatrix.preConcat(canvasMatrix);
        barMatrix.mapPoints(pointBuffer);
        // Fill
        canvas.drawPath(barPath, fillPaint);
        // Restore viewport after path render.
        canvas.restore();

        // Nested viewport:
        canvas.save();
        // Holds several shapes in one path, from about x 415 to x 1325. Some of them have inner
        // contours nested inside outer ones, which is why this path is filled with EVEN_ODD
        // further down, not WINDING.
        textPath.reset();
        // First contour: a thick open curve. It ends on its starting point (578.79, 52.07), so
        // close adds no extra edge.
        textPath.moveTo(578.7913f, 52.066483f);
        textPath.cubicTo(572.71643f, 44.17474f, 565.0203f, 38.10039f, 555.71967f, 33.85162f);
        textPath.cubicTo(546.41077f, 29.602848f, 536.7907f, 27.482557f, 526.876f, 27.482557f);
        textPath.cubicTo(514.73425f, 27.482557f, 503.75513f, 29.750206f, 493.93863f, 34.310062f);
        textPath.cubicTo(484.1221f, 38.861732f, 475.722f, 45.08344f, 468.74646f, 52.975178f);
        textPath.cubicTo(461.75452f, 60.86692f, 456.34274f, 70.12581f, 452.49475f, 80.75182f);
        textPath.cubicTo(448.64676f, 91.37784f, 446.73096f, 102.75701f, 446.73096f, 114.90571f);
        textPath.cubicTo(446.73096f, 126.24395f, 448.5567f, 136.96002f, 452.2f, 147.07028f);
        textPath.cubicTo(455.83517f, 157.20512f, 461.09955f, 166.1038f, 467.98505f, 173.79088f);
        textPath.cubicTo(474.86234f, 181.48616f, 483.26245f, 187.55232f, 493.1772f, 192.00574f);
        textPath.cubicTo(503.09198f, 196.45918f, 514.3249f, 198.67772f, 526.876f, 198.67772f);
        textPath.cubicTo(539.22235f, 198.67772f, 550.0459f, 196.15627f, 559.3629f, 191.08887f);
        textPath.cubicTo(568.6719f, 186.03783f, 576.5644f, 178.94835f, 583.0405f, 169.845f);
        textPath.lineTo(607.62683f, 188.3546f);
        textPath.cubicTo(606.00574f, 190.5895f, 603.18115f, 193.78221f, 599.1284f, 197.91637f);
        textPath.cubicTo(595.07574f, 202.0669f, 589.7213f, 206.21742f, 583.0405f, 210.36797f);
        textPath.cubicTo(576.35974f, 214.5185f, 568.3198f, 218.16147f, 558.9045f, 221.29688f);
        textPath.cubicTo(549.4973f, 224.43228f, 538.61646f, 225.99591f, 526.2701f, 225.99591f);
        textPath.cubicTo(509.27335f, 225.99591f, 493.93863f, 222.76225f, 480.2823f, 216.28677f);
        textPath.cubicTo(466.61774f, 209.81947f, 454.9755f, 201.30556f, 445.36368f, 190.78596f);
        textPath.cubicTo(435.7518f, 180.26637f, 428.41605f, 168.37964f, 423.35632f, 155.11758f);
        textPath.cubicTo(418.2966f, 141.87189f, 415.76675f, 128.46248f, 415.76675f, 114.90571f);
        textPath.cubicTo(415.76675f, 98.30358f, 418.50128f, 82.97854f, 423.96216f, 68.91421f);
        textPath.cubicTo(429.43127f, 54.849876f, 437.0618f, 42.70118f, 446.8865f, 32.48448f);
        textPath.cubicTo(456.69482f, 22.267786f, 468.48444f, 14.326923f, 482.24722f, 8.65371f);
        textPath.cubicTo(496.01822f, 2.99687f, 511.18918f, 0.15617f, 527.7929f, 0.15617f);
        textPath.cubicTo(541.94867f, 0.15617f, 555.867f, 2.890446f, 569.5315f, 8.350811f);
        textPath.cubicTo(583.1879f, 13.819364f, 594.37164f, 22.218668f, 603.0829f, 33.54872f);
        textPath.lineTo(578.7913f, 52.066483f);
        textPath.close();
        // Inner contour spanning x 704.9 to 789.3 and y 31.1 to 100.3. It sits fully inside the
        // outline that starts at (675.7, 5.6). Under even-odd filling, points inside both contours
        // are crossed twice and left empty, which cuts a hole. The fact that the hole comes before
        // its outline in the path does not change the fill.
        textPath.moveTo(704.8865f, 100.32973f);
        textPath.lineTo(743.1373f, 100.32973f);
        textPath.cubicTo(748.80286f, 100.32973f, 754.4194f, 99.871284f, 759.9867f, 98.96259f);
        textPath.cubicTo(765.5541f, 98.053894f, 770.5155f, 96.38386f, 774.863f, 93.96067f);
        textPath.cubicTo(779.2104f, 91.52929f, 782.7063f, 88.03367f, 785.3345f, 83.482f);
        textPath.cubicTo(787.9626f, 78.930336f, 789.2889f, 73.01153f, 789.2889f, 65.72558f);
        textPath.cubicTo(789.2889f, 58.439636f, 787.9626f, 52.52083f, 785.3345f, 47.969162f);
        textPath.cubicTo(782.7063f, 43.417492f, 779.2104f, 39.921875f, 774.863f, 37.4905f);
        textPath.cubicTo(770.5155f, 35.06731f, 765.5541f, 33.39727f, 759.9867f, 32.488575f);
        textPath.cubicTo(754.4194f, 31.579878f, 748.80286f, 31.121437f, 743.1373f, 31.121437f);
        textPath.lineTo(704.8865f, 31.121437f);
        textPath.lineTo(704.8865f, 100.32973f);
        textPath.close();
        // Outer outline for the hole above, spanning x 675.7 to 828.4 and y 5.6 to 220.5. It
        // includes a diagonal leg from (767.4, 122.5) down to (828.4, 220.5).
        textPath.moveTo(675.73987f, 5.628815f);
        textPath.lineTo(751.341f, 5.628815f);
        textPath.cubicTo(765.0955f, 5.628815f, 776.4267f, 7.495327f, 785.3345f, 11.236537f);
        textPath.cubicTo(794.2422f, 14.985933f, 801.275f, 19.734077f, 806.43304f, 25.497343f);
        textPath.cubicTo(811.591f, 31.268793f, 815.19336f, 37.752464f, 817.21564f, 44.931988f);
        textPath.cubicTo(819.2379f, 52.111507f, 820.2449f, 59.045433f, 820.2449f, 65.72558f);
        textPath.cubicTo(820.2449f, 72.6022f, 819.03314f, 79.23324f, 816.60974f, 85.602295f);
        textPath.cubicTo(814.1781f, 91.979546f, 810.69037f, 97.751f, 806.13007f, 102.90846f);
        textPath.cubicTo(801.578f, 108.065926f, 796.0106f, 112.42931f, 789.4363f, 115.96586f);
        textPath.cubicTo(782.8537f, 119.51059f, 775.51794f, 121.68f, 767.42896f, 122.49046f);
        textPath.lineTo(828.4485f, 220.53963f);
        textPath.lineTo(792.02344f, 220.53963f);
        textPath.lineTo(737.3735f, 125.830536f);
        textPath.lineTo(704.8865f, 125.830536f);
        textPath.lineTo(704.8865f, 220.53963f);
        textPath.lineTo(675.73987f, 220.53963f);
        textPath.lineTo(675.73987f, 5.628815f);
        textPath.close();
        // Inner oval, x 911.7 to 1073.8 and y 27.5 to 198.7, which lies inside the larger oval
        // that follows, so even-odd turns the pair into a ring. Neither oval calls close, but each
        // ends on its starting point, and filling closes open contours implicitly.
        textPath.moveTo(992.79205f, 198.67934f);
        textPath.cubicTo(1005.1384f, 198.67934f, 1016.26495f, 196.4035f, 1026.1879f, 191.85184f);
        textPath.cubicTo(1036.1027f, 187.29198f, 1044.6011f, 181.1767f, 1051.683f, 173.48961f);
        textPath.cubicTo(1058.7731f, 165.79436f, 1064.2422f, 156.74013f, 1068.082f, 146.31879f);
        textPath.cubicTo(1071.9219f, 135.89743f, 1073.846f, 124.821144f, 1073.846f, 113.081764f);
        textPath.cubicTo(1073.846f, 101.34239f, 1071.9219f, 90.26612f, 1068.082f, 79.83658f);
        textPath.cubicTo(1064.2422f, 69.42341f, 1058.7731f, 60.361f, 1051.683f, 52.673916f);
        textPath.cubicTo(1044.6011f, 44.986835f, 1036.1027f, 38.863365f, 1026.1879f, 34.3117f);
        textPath.cubicTo(1016.26495f, 29.751844f, 1005.1384f, 27.484196f, 992.79205f, 27.484196f);
        textPath.cubicTo(980.4457f, 27.484196f, 969.31104f, 29.751844f, 959.4045f, 34.3117f);
        textPath.cubicTo(949.4815f, 38.863365f, 940.98315f, 44.986835f, 933.9012f, 52.673916f);
        textPath.cubicTo(926.81104f, 60.361f, 921.3501f, 69.42341f, 917.51025f, 79.83658f);
        textPath.cubicTo(913.6623f, 90.26612f, 911.74646f, 101.34239f, 911.74646f, 113.081764f);
        textPath.cubicTo(911.74646f, 124.821144f, 913.6623f, 135.89743f, 917.51025f, 146.31879f);
        textPath.cubicTo(921.3501f, 156.74013f, 926.81104f, 165.79436f, 933.9012f, 173.48961f);
        textPath.cubicTo(940.98315f, 181.1767f, 949.4815f, 187.29198f, 959.4045f, 191.85184f);
        textPath.cubicTo(969.31104f, 196.4035f, 980.4457f, 198.67934f, 992.79205f, 198.67934f);
        // Outer oval, x 880.8 to 1104.8 and y 0.16 to 226.0. Its bottom at 226 is what sets the
        // 226-unit design height used in the scale.
        textPath.moveTo(992.79205f, 225.99753f);
        textPath.cubicTo(976.4012f, 225.99753f, 961.32025f, 223.1159f, 947.5657f, 217.34447f);
        textPath.cubicTo(933.79474f, 211.58119f, 922.00507f, 203.64034f, 912.18854f, 193.52187f);
        textPath.cubicTo(902.3721f, 183.40343f, 894.69244f, 171.46758f, 889.12506f, 157.69795f);
        textPath.cubicTo(883.54956f, 143.93651f, 880.77405f, 129.06992f, 880.77405f, 113.081764f);
        textPath.cubicTo(880.77405f, 97.101814f, 883.54956f, 82.218834f, 889.12506f, 68.457405f);
        textPath.cubicTo(894.69244f, 54.695976f, 902.3721f, 42.76012f, 912.18854f, 32.641663f);
        textPath.cubicTo(922.00507f, 22.523203f, 933.79474f, 14.582341f, 947.5657f, 8.81089f);
        textPath.cubicTo(961.32025f, 3.047626f, 976.4012f, 0.157807f, 992.79205f, 0.157807f);
        textPath.cubicTo(1009.1911f, 0.157807f, 1024.2638f, 3.047626f, 1038.0266f, 8.81089f);
        textPath.cubicTo(1051.7894f, 14.582341f, 1063.5708f, 22.523203f, 1073.3956f, 32.641663f);
        textPath.cubicTo(1083.212f, 42.76012f, 1090.8917f, 54.695976f, 1096.4673f, 68.457405f);
        textPath.cubicTo(1102.0345f, 82.218834f, 1104.8182f, 97.101814f, 1104.8182f, 113.081764f);
        textPath.cubicTo(1104.8182f, 129.06992f, 1102.0345f, 143.93651f, 1096.4673f, 157.69795f);
        textPath.cubicTo(1090.8917f, 171.46758f, 1083.212f, 183.40343f, 1073.3956f, 193.52187f);
        textPath.cubicTo(1063.5708f, 203.64034f, 1051.7894f, 211.58119f, 1038.0266f, 217.34447f);
        textPath.cubicTo(1024.2638f, 223.1159f, 1009.1911f, 225.99753f, 992.79205f, 225.99753f);
        // Lower of two inner contours (x 1205.2 to 1294.5, y 120.4 to 195.0). Both lie inside the
        // outline that starts at (1176.1, 5.6), so each becomes a separate hole.
        textPath.moveTo(1205.2284f, 195.03392f);
        textPath.lineTo(1248.0394f, 195.03392f);
        textPath.cubicTo(1252.477f, 195.03392f, 1257.3893f, 194.58365f, 1262.752f, 193.67496f);
        textPath.cubicTo(1268.1228f, 192.76627f, 1273.1252f, 190.94069f, 1277.7838f, 188.20642f);
        textPath.cubicTo(1282.4341f, 185.48032f, 1286.3804f, 181.78822f, 1289.6307f, 177.12195f);
        textPath.cubicTo(1292.8566f, 172.47205f, 1294.4775f, 166.29945f, 1294.4775f, 158.61238f);
        textPath.cubicTo(1294.4775f, 145.86606f, 1290.3348f, 136.2961f, 1282.0331f, 129.92703f);
        textPath.cubicTo(1273.7311f, 123.557976f, 1262.4982f, 120.36526f, 1248.3342f, 120.36526f);
        textPath.lineTo(1205.2284f, 120.36526f);
        textPath.lineTo(1205.2284f, 195.03392f);
        textPath.close();
        // Upper inner contour, x 1205.2 to 1285.1 and y 31.1 to 94.9. Its bottom edge at 94.9
        // stays clear of the lower hole's top at 120.4, so the two holes never overlap.
        textPath.moveTo(1205.2284f, 94.87264f);
        textPath.lineTo(1244.9938f, 94.87264f);
        textPath.cubicTo(1250.4547f, 94.87264f, 1255.621f, 94.30777f, 1260.476f, 93.2026f);
        textPath.cubicTo(1265.3391f, 92.08924f, 1269.5801f, 90.21454f, 1273.2317f, 87.57851f);
        textPath.cubicTo(1276.875f, 84.95884f, 1279.757f, 81.61877f, 1281.8774f, 77.55829f);
        textPath.cubicTo(1284.0061f, 73.514175f, 1285.0704f, 68.56137f, 1285.0704f, 62.69168f);
        textPath.cubicTo(1285.0704f, 54.194145f, 1282.3359f, 46.80996f, 1276.875f, 40.53095f);
        textPath.cubicTo(1271.4059f, 34.260124f, 1262.8011f, 31.12471f, 1251.077f, 31.12471f);
        textPath.lineTo(1205.2284f, 31.12471f);
        textPath.lineTo(1205.2284f, 94.87264f);
        textPath.close();
        // Outer outline for both holes above, from x 1176.1 to 1325.5 and y 5.6 to 220.5.
        textPath.moveTo(1176.0818f, 5.623903f);
        textPath.lineTo(1250.7659f, 5.623903f);
        textPath.cubicTo(1260.0665f, 5.623903f, 1268.7206f, 6.737261f, 1276.7194f, 8.963977f);
        textPath.cubicTo(1284.7102f, 11.190693f, 1291.5957f, 14.473461f, 1297.3677f, 18.828657f);
        textPath.cubicTo(1303.1315f, 23.18385f, 1307.6918f, 28.75064f, 1311.024f, 35.529026f);
        textPath.cubicTo(1314.3645f, 42.307407f, 1316.0345f, 50.240086f, 1316.0345f, 59.351612f);
        textPath.cubicTo(1316.0345f, 71.696785f, 1312.5878f, 81.76613f, 1305.7106f, 89.551445f);
        textPath.cubicTo(1298.8333f, 97.34495f, 1289.9337f, 103.067276f, 1278.9955f, 106.702065f);
        textPath.lineTo(1278.9955f, 107.30786f);
        textPath.cubicTo(1285.4717f, 107.717186f, 1291.5465f, 109.38722f, 1297.2122f, 112.31798f);
        textPath.cubicTo(1302.8777f, 115.256905f, 1307.7819f, 119.104546f, 1311.9329f, 123.86087f);
        textPath.cubicTo(1316.0837f, 128.6172f, 1319.375f, 134.13487f, 1321.7985f, 140.39752f);
        textPath.cubicTo(1324.2301f, 146.67653f, 1325.45f, 153.45491f, 1325.45f, 160.74084f);
        textPath.cubicTo(1325.45f, 170.45f, 1323.4686f, 179.00484f, 1319.5223f, 186.38083f);
        textPath.cubicTo(1315.5844f, 193.78139f, 1310.1562f, 199.99492f, 1303.2871f, 205.05414f);
        textPath.cubicTo(1296.4016f, 210.12155f, 1288.4109f, 213.96918f, 1279.2985f, 216.58885f);
        textPath.cubicTo(1270.2024f, 219.2167f, 1260.3695f, 220.53471f, 1249.8489f, 220.53471f);
        textPath.lineTo(1176.0818f, 220.53471f);
        textPath.lineTo(1176.0818f, 5.623903f);
        textPath.close();
        // evenOdd
        textMatrix.reset();
        canvasMatrix.invert(textMatrix);
        textMatrix.preConcat(canvasMatrix);
        textMatrix.mapPoints(pointBuffer);
        // Set after the contours are built and before drawPath, which reads the fill type when it
        // draws. Under WINDING, a hole stays empty only if its contour winds the opposite way to
        // its outline, so this line is what guarantees all four holes above.
        textPath.setFillType(Path.FillType.EVEN_ODD);
        // Fill
        canvas.drawPath(textPath, fillPaint);
        // Restore viewport after path render.
        canvas.restore();

        // Nested viewport:
        canvas.save();
        // Six-point polygon spanning x 1403.8 to 1531.6. Its vertical part is 1432.916 - 1403.761
        // = 29.155 units wide, and its bottom part is 220.537 - 193.219 = 27.318 units tall.
        lPath.reset();
        lPath.moveTo(1403.7611f, 5.626f);
        lPath.lineTo(1432.916f, 5.626f);
        lPath.lineTo(1432.916f, 193.21901f);
        lPath.lineTo(1531.5641f, 193.21901f);
        lPath.lineTo(1531.5641f, 220.53702f);
        lPath.lineTo(1403.7611f, 220.53702f);
        lPath.close();
        // nonzero
        lPath.setFillType(Path.FillType.WINDING);
        // Apply canvasMatrix, get inverseMatrix and apply to point buffer
        lPathMatrix.reset();
        canvasMatrix.invert(lPathMatrix);
        lPathMatrix.preConcat(canvasMatrix);
        lPathMatrix.mapPoints(pointBuffer);
        // Fill
        canvas.drawPath(lPath, fillPaint);
        // Restore viewport after path render.
        canvas.restore();

        // Nested viewport:
        canvas.save();
        // Rectangle from x 1597.7 to 1626.9, 29.15 units wide like lPath's vertical part, running
        // from y 5.6 to 220.5.
        stemPath.reset();
        stemPath.moveTo(1597.743f, 220.54f);
        stemPath.lineTo(1626.8971f, 220.54f);
        stemPath.lineTo(1626.8971f, 5.629f);
        stemPath.lineTo(1597.743f, 5.629f);
        stemPath.close();
        // nonzero
        stemPath.setFillType(Path.FillType.WINDING);
        // Apply canvasMatrix, get inverseMatrix and apply to point buffer
        stemMatrix.reset();
        canvasMatrix.invert(stemMatrix);
        stemMatrix.preConcat(canvasMatrix);
        stemMatrix.mapPoints(pointBuffer);
        // Fill
        canvas.drawPath(stemPath, fillPaint);
        // Restore viewport after path render.
        canvas.restore();

        // Nested viewport:
        canvas.save();
        // Twelve-point polygon from x 1718.6 to 1905.0. Two long diagonals join its left and right
        // verticals, and the short flat steps near y 43.9 and y 182.3 give each diagonal a flat
        // end.
        nTwoPath.reset();
        nTwoPath.moveTo(1718.571f, 5.626f);
        nTwoPath.lineTo(1756.8221f, 5.626f);
        nTwoPath.lineTo(1875.2181f, 182.29f);
        nTwoPath.lineTo(1875.832f, 182.29f);
        nTwoPath.lineTo(1875.832f, 5.626f);
        nTwoPath.lineTo(1904.9781f, 5.626f);
        nTwoPath.lineTo(1904.9781f, 220.53702f);
        nTwoPath.lineTo(1867.931f, 220.53702f);
        nTwoPath.lineTo(1748.331f, 43.873f);
        nTwoPath.lineTo(1747.7261f, 43.873f);
        nTwoPath.lineTo(1747.7261f, 220.53702f);
        nTwoPath.lineTo(1718.571f, 220.53702f);
        nTwoPath.close();
        // nonzero
        nTwoPath.setFillType(Path.FillType.WINDING);
        // Apply canvasMatrix, get inverseMatrix and apply to point buffer
        nTwoMatrix.reset();
        canvasMatrix.invert(nTwoMatrix);
        nTwoMatrix.preConcat(canvasMatrix);
        nTwoMatrix.mapPoints(pointBuffer);
        // Fill
        canvas.drawPath(nTwoPath, fillPaint);
        // Restore viewport after path render.
        canvas.restore();

        // Nested viewport:
        canvas.save();
        // Twelve-point polygon from x 1993.1 to 2167.4. Its right edge at 2167.373 is the largest
        // x in the design, just inside the 2168-unit width, so it maps almost exactly to barX +
        // boxWidth.
        xPath.reset();
        xPath.moveTo(1993.1161f, 5.626f);
        xPath.lineTo(2022.2699f, 5.626f);
        xPath.lineTo(2022.2699f, 98.509995f);
        xPath.lineTo(2024.6941f, 98.509995f);
        xPath.lineTo(2119.715f, 5.626f);
        xPath.lineTo(2160.3982f, 5.626f);
        xPath.lineTo(2056.5671f, 104.88701f);
        // Farthest point of the lower-right leg, which reaches the bottom edge at y 220.5.
        xPath.lineTo(2167.373f, 220.53702f);
        xPath.lineTo(2124.873f, 220.53702f);
        xPath.lineTo(2024.6941f, 113.08201f);
        xPath.lineTo(2022.2699f, 113.08201f);
        xPath.lineTo(2022.2699f, 220.53702f);
        xPath.lineTo(1993.1161f, 220.53702f);
        xPath.close();
        // nonzero
        xPath.setFillType(Path.FillType.WINDING);
        // Apply canvasMatrix, get inverseMatrix and apply to point buffer
        xMatrix.reset();
        canvasMatrix.invert(xMatrix);
        xMatrix.preConcat(canvasMatrix);
        xMatrix.mapPoints(pointBuffer);
        // Fill
        canvas.drawPath(xPath, fillPaint);
        // Restore viewport after path render.
        canvas.restore();
        // Apply final matrix:
        finalMatrix.reset();
        canvasMatrix.invert(finalMatrix);
        finalMatrix.preConcat(canvasMatrix);
        finalMatrix.mapPoints(pointBuffer);
        // Matches the outer save at the start of the method and undoes the translate and scale.
        // Each nested restore before this one returns to that same outer state, so every path is
        // drawn under the same transform.
        canvas.restore();
    }
}
