/*
 * Checks JigsawPuzzleUtil on Robolectric with bitmaps built in memory. Before each test, a 300x200
 * image and a 20x140 mask are encoded to PNG and passed to init. The tests then cut the cell at
 * (100,50) as a piece or as a hint and check single pixels. A pixel read as 0 is fully
 * transparent.
 */
package com.pelririo.mylib;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JigsawPuzzleUtilTest {
    /**
     * NEAR_RED differs from RED only in the red channel, 0xfe against 0xff.
     */
    private static final int GREEN = 0xff00aa00;
    private static final int RED = 0xffff0000;
    private static final int NEAR_RED = 0xfffe0000;
    private final JigsawPuzzleUtil util = new JigsawPuzzleUtil();
    private String initResult;

    /** A green 300x200 image with an exact-red block, and a 20x140 mask whose tab is white. */
    @Before
    public void init() {
        Bitmap image = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(GREEN);
        // The block covers x 140..159 and y 90..109. In piece coordinates, shifted by the cell
        // origin (100,50) and the 20 padding, that is 60..79 on both axes, so pixel (70,70) falls
        // inside it.
        fill(image, 140, 90, 160, 110, RED);
        Bitmap mask = Bitmap.createBitmap(20, 140, Bitmap.Config.ARGB_8888);
        mask.eraseColor(RED);
        // The mask's height of 140 equals one cell plus padding at both ends. The white part is
        // columns 5..19 and rows 50..89.
        fill(mask, 5, 50, 20, 90, Color.WHITE);
        initResult = util.init(JigsawPuzzleUtil.bitmapToPNGBytes(image), JigsawPuzzleUtil.bitmapToPNGBytes(mask), 100, 20, Color.BLUE);
    }

    @Test
    public void initReportsImageAndMaskSizes() {
        // Image width and height come first, then the mask's width and height.
        assertEquals("300,200,20,140", initResult);
    }

    /** Left tab, right notch, top notch, bottom tab; the cell's image pixels start at (20,20). */
    @Test
    public void pieceKeepsTabsAndCutsNotchesAndPaddingStrips() {
        // 100 + 2*20 = 140 on each side.
        Bitmap piece = cell(0);
        assertEquals(140, piece.getWidth());
        assertEquals(140, piece.getHeight());
        assertEquals(GREEN, piece.getPixel(40, 40));
        // The exact red of the image was shifted to near-red by init, so it is not cut away.
        assertEquals(NEAR_RED, piece.getPixel(70, 70));
        // (12,70) lies in the left padding strip and is kept because borders[0] is 1. (2,30),
        // beside the tab, is cleared.
        assertEquals(GREEN, piece.getPixel(12, 70));
        assertEquals(0, piece.getPixel(2, 30));
        // Bottom tab: (70,127) in the bottom padding keeps the image, while (30,130), away from
        // the tab, is empty.
        assertEquals(GREEN, piece.getPixel(70, 127));
        assertEquals(0, piece.getPixel(30, 130));
        // Right notch: nothing survives in the right padding, and (112,70), inside the cell area,
        // is cut away. (102,30), near the top corner, stays green.
        assertEquals(0, piece.getPixel(130, 70));
        assertEquals(0, piece.getPixel(112, 70));
        assertEquals(GREEN, piece.getPixel(102, 30));
        // Top notch: the padding at (70,10) is empty, and (70,27), just inside the cell, is cut.
        // (30,27), at the same depth but away from the notch, is kept.
        assertEquals(0, piece.getPixel(70, 10));
        assertEquals(0, piece.getPixel(70, 27));
        assertEquals(GREEN, piece.getPixel(30, 27));
    }

    @Test
    public void hintHasThePieceShapeInBgColor() {
        Bitmap hint = cell(1);
        // The hint fills the piece shape, tab included, with the bgColor given to init, and stays
        // transparent where the piece is.
        assertEquals(Color.BLUE, hint.getPixel(70, 70));
        assertEquals(Color.BLUE, hint.getPixel(12, 70));
        assertEquals(0, hint.getPixel(2, 30));
        assertEquals(0, hint.getPixel(112, 70));
    }

    @Test
    public void colorRulesMatchExactArgbOnly() {
        // ChangeColor and makeTransparent act only on an exact ARGB match, so NEAR_RED passes
        // through both untouched.
        Bitmap bmp = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bmp.setPixel(0, 0, RED);
        bmp.setPixel(1, 0, NEAR_RED);
        JigsawPuzzleUtil.ChangeColor(bmp, RED, Color.BLUE);
        assertEquals(Color.BLUE, bmp.getPixel(0, 0));
        assertEquals(NEAR_RED, bmp.getPixel(1, 0));
        Bitmap cut = JigsawPuzzleUtil.makeTransparent(bmp, Color.BLUE);
        assertEquals(0, cut.getPixel(0, 0));
        assertEquals(NEAR_RED, cut.getPixel(1, 0));
    }

    private Bitmap cell(int isSource) {
        // The cell's origin is (100,50) in image coordinates. The borders are left tab, right
        // notch, top notch, bottom tab.
        byte[] png = util.createPuzzleCellAt(100, 50, 100, 20, new int[] {1, 0, 0, 1}, isSource);
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    private static void fill(Bitmap bmp, int left, int top, int right, int bottom, int color) {
        for (int y = top; y < bottom; y++)
            for (int x = left; x < right; x++)
                bmp.setPixel(x, y, color);
    }
}
