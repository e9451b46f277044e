/*
 * Runs the jigsaw library end to end on Robolectric. It reads a puzzle image and a mask from
 * files, lets init report the sizes, and cuts every whole cell into a piece PNG and a hint PNG. It
 * then passes the same puzzle file to the wallpaper and media store calls and prints each result.
 * The cell calls take no image bytes, so they work on what init was given, and init has to come
 * first.
 */
package com.pelririo.mylib;

import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * Calls the library as the game does, on Robolectric: mvn -B -q test -Dtest=Example
 * [-Dpuzzle=FILE -Dmask=FILE]. The pieces and their hints go to target/example/.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * CELL is the side of one cell in image pixels. The tests show a 100 cell with 20 padding
     * coming out as a 140-pixel square.
     */
    static final int CELL = 100;
    static final int PADDING = 20;

    @Test
    public void run() throws Exception {
        String puzzleFile = System.getProperty("puzzle", "example/puzzle.png");
        byte[] puzzleBytes = Files.readAllBytes(new File(puzzleFile).toPath());
        byte[] maskBytes = Files.readAllBytes(new File(System.getProperty("mask", "example/mask.png")).toPath());

        JigsawPuzzleUtil puzzle = new JigsawPuzzleUtil();
        String sizes = puzzle.init(puzzleBytes, maskBytes, CELL, PADDING, Color.LTGRAY);
        System.out.println("init: " + sizes);
        // The first two numbers are the image width and height. Integer division drops any part
        // cell, so a 450x300 image gives 4 columns and 3 rows.
        String[] size = sizes.split(",");
        int columns = Integer.parseInt(size[0]) / CELL;
        int rows = Integer.parseInt(size[1]) / CELL;

        File out = new File("target/example");
        out.mkdirs();
        int written = 0;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                // An inner side is a tab where tab(...) is 1 and the neighbour's facing side is a
                // notch; an outer side is a tab over nothing, so it comes out flat.
                int[] borders = {
                        column == 0 ? 1 : 1 - tab(column - 1, row),
                        column == columns - 1 ? 1 : tab(column, row),
                        row == 0 ? 1 : 1 - tab(column, row - 1),
                        row == rows - 1 ? 1 : tab(column, row)};
                // isSource 0 writes the piece and 1 writes the hint, so every cell adds two files
                // and written ends at rows*columns*2.
                for (int isSource = 0; isSource < 2; isSource++) {
                    byte[] png = puzzle.createPuzzleCellAt(column * CELL, row * CELL, CELL, PADDING, borders, isSource);
                    String name = (isSource == 1 ? "hint_" : "piece_") + row + "_" + column + ".png";
                    Files.write(new File(out, name).toPath(), png);
                    written++;
                }
            }
        }
        System.out.println("wrote " + written + " PNG files (pieces and hints) to " + out.getPath());

        Context context = RuntimeEnvironment.getApplication();
        MyAndroidClass lib = new MyAndroidClass();
        String name = new File(puzzleFile).getName();
        // The results are printed in quotes because the tests treat an empty string as success.
        System.out.println("setWallpaper: \"" + lib.setWallpaper(puzzleFile, context) + "\"");
        System.out.println("setLockScreenWallpaper: \"" + lib.setLockScreenWallpaper(puzzleFile, context) + "\"");
        System.out.println("copyToMediaStore: \"" + lib.copyToMediaStore(puzzleFile, name, context) + "\"");
        // sqlEscapeString quotes the name, so a file name holding an apostrophe still gives a
        // valid selection.
        System.out.println("CheckIfUriExistOnPublicDirectory: " + MyAndroidClass.CheckIfUriExistOnPublicDirectory(context,
                new String[] {MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DISPLAY_NAME + " = " + DatabaseUtils.sqlEscapeString(name)));
    }

    /**
     * Checkerboard parity decides the right and bottom sides of cell (c,r). For example, cell
     * (1,0) gets 1, so its right side is a tab, and cell (2,0)'s left side becomes 1-1=0, a notch.
     */
    private static int tab(int column, int row) {
        return (column + row) % 2;
    }
}
