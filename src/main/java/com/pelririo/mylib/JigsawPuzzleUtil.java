/*
 * Cuts jigsaw pieces out of a decoded picture using one edge-shaped mask image. init must run
 * first: it decodes both images, builds a background-filled copy of the picture, and derives
 * rotated masks, inverted masks and solid red blocks for the four edges. createPuzzleCell then
 * copies a padded square from the picture and stamps those shapes in pure red along each edge. It
 * finally turns every pixel that is exactly pure red transparent, so red is the cut-out marker
 * shared by all these steps.
 */
package com.pelririo.mylib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class JigsawPuzzleUtil {

    public Bitmap bigImage;
    public Bitmap[] arrMask;
    public Bitmap[] arrMaskInverted;
    public Bitmap hintBigImage;
    public Bitmap maskImage;
    public Bitmap[] arrBlank;

    /**
     * Pure red marks pixels to cut away. Red already in the picture is shifted to cRedNear, so the
     * exact-match test in makeTransparent leaves it alone.
     */
    int cRed=Color.argb(255,255,0,0);
    int cRedNear=Color.argb(255,254,0,0);
    int cTransparent=Color.argb(0,0,0,0);

    /**
     * Returns the sizes as "imageW,imageH,maskW,maskH", e.g. "800,600,40,140". If either byte
     * array cannot be decoded, BitmapFactory returns null and the following calls throw.
     */
    public String init(byte[] puzzleBytes,byte[] maskBytes,int puzzleSize,int offsetBorder,int bgColor){
        bigImage=textureBytesToImage(puzzleBytes);
        maskImage=textureBytesToImage(maskBytes);
        replaceRedColor(bigImage);
        hintBigImage= createEmptyImageFrom(bigImage,bgColor);
        createMasks(puzzleSize,offsetBorder);
        return bigImage.getWidth()+","+bigImage.getHeight()+","+maskImage.getWidth()+","+maskImage.getHeight();
    }

    /**
     * Compares whole ARGB ints, so only pixels exactly equal to colorToReplace change. The bitmap
     * must be mutable or setPixel throws.
     */
    public static void ChangeColor(Bitmap src, int colorToReplace, int toReplaceColor)
    {
        for(int y = 0; y < src.getHeight(); y++)
            for(int x = 0; x < src.getWidth(); x++)
                if(src.getPixel(x,y)==colorToReplace)
                    src.setPixel(x, y,toReplaceColor);
    }

    public void replaceRedColor(Bitmap bmp){
        ChangeColor(bmp,cRed,cRedNear);
    }

    public Bitmap textureBytesToImage(byte[] textureBytes){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A mutable ARGB_8888 result lets ChangeColor edit pixels in place.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inMutable = true;
        return BitmapFactory.decodeByteArray(textureBytes, 0, textureBytes.length, options);
    }

    public byte [] createPuzzleCellAt(int startingX,int startingY,int cellSize,int puzzlePadding,int[] borders,int isSource){
        Bitmap output = createPuzzleCell(startingX,startingY,cellSize,puzzlePadding,borders,isSource);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 80 has no effect.
        output.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    void drawImage(Canvas canvas,Bitmap bitmapImg,int left,int top){
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setShadowLayer(1, 0, 1,Color.WHITE);
        canvas.drawBitmap(bitmapImg,new Rect(0,0,bitmapImg.getWidth(),bitmapImg.getHeight()),new Rect(left,top,left+ bitmapImg.getWidth(),top+ bitmapImg.getHeight()),shadowPaint);
    }

    /**
     * borders has one entry per edge. A positive value draws that edge's tab from arrMask in the
     * padding band. Otherwise the inverted mask is drawn inside the cell and the band is filled
     * red. isSource==1 copies from hintBigImage instead of bigImage.
     */
    public Bitmap createPuzzleCell(int startingX,int startingY,int cellSize,int puzzlePadding,int[] borders,int isSource) {
        Point point=new Point(startingX,startingY);
        Bitmap output = Bitmap.createBitmap(cellSize+puzzlePadding*2, cellSize+puzzlePadding*2, Bitmap.Config.ARGB_8888);
        point.x=point.x-puzzlePadding;
        point.y=point.y-puzzlePadding;
        Canvas canvas = new Canvas(output);
        {
            Bitmap sourceImage= bigImage;
            if(isSource==1){
                sourceImage= hintBigImage;
            }
            Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shadowPaint.setShadowLayer(1, 0, 1,Color.WHITE);
            Rect sourceRect=new Rect(point.x,point.y,point.x+output.getWidth(),point.y+output.getHeight());
            Rect destRect = new Rect(0,0,output.getWidth(),output.getHeight());
            canvas.drawBitmap(sourceImage,sourceRect,destRect,shadowPaint);
        }
        // Example: cellSize 100 and puzzlePadding 20 give a 140x140 cell. Edge 0 (left) and edge 2
        // (top) start at (0,0), edge 1 at x=120 and edge 3 at y=120. Strips fit the band when
        // offsetBorder equals puzzlePadding and puzzleSize equals cellSize.
        Point[] offsets =new Point[4];
        offsets[0] =new Point(0,0);
        offsets[1] =new Point(puzzlePadding+cellSize,0);
        offsets[2] =new Point(0,0);
        offsets[3] =new Point(0,puzzlePadding+cellSize);

        // Inverted masks sit just inside the cell: in the example they go at x=20 for the left
        // edge, x=100 for the right, y=20 for the top and y=100 for the bottom.
        Point[] borderOffsets =new Point[4];
        borderOffsets[0] =new Point(puzzlePadding,0);
        borderOffsets[1] =new Point(cellSize,0);
        borderOffsets[2] =new Point(0,puzzlePadding);
        borderOffsets[3] =new Point(0,cellSize);

        Point[] backgroundOffsets=new Point[4];
        backgroundOffsets[0] =new Point(0,0);
        backgroundOffsets[1] =new Point(puzzlePadding+cellSize,0);
        backgroundOffsets[2] =new Point(0,0);
        backgroundOffsets[3] =new Point(0,puzzlePadding+cellSize);

        for(int i=0;i<4;i++){
            if(borders[i]>0){
                drawImage(canvas,arrMask[i],offsets[i].x,offsets[i].y);
            }
            else{
                drawImage(canvas,arrMaskInverted[i],borderOffsets[i].x,borderOffsets[i].y);
                drawImage(canvas,arrBlank[i],backgroundOffsets[i].x,backgroundOffsets[i].y);
            }
        }
        // Pixels left exactly cRed by the masks and blanks become transparent in the returned
        // copy.
        return makeTransparent(output,cRed);
    }

    /**
     * Works on a copy through one int array, so the input bitmap is not modified.
     */
    public static Bitmap makeTransparent(Bitmap bit, int transparent) {
        int width = bit.getWidth();
        int height = bit.getHeight();
        Bitmap myBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] allpixels = new int[myBitmap.getHeight() * myBitmap.getWidth()];
        bit.getPixels(allpixels, 0, myBitmap.getWidth(), 0, 0,
                myBitmap.getWidth(), myBitmap.getHeight());
        myBitmap.setPixels(allpixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < myBitmap.getHeight() * myBitmap.getWidth(); i++) {
            if (allpixels[i] == transparent) {
                allpixels[i] = Color.TRANSPARENT;
            }
        }
        myBitmap.setPixels(allpixels, 0, myBitmap.getWidth(), 0, 0,
                myBitmap.getWidth(), myBitmap.getHeight());
        return myBitmap;
    }
    public static Bitmap clone(Bitmap original) {
        return original.copy(original.getConfig(), true);
    }

    /**
     * Produces a bitmap of the same size and config with every pixel set to color. It serves both
     * the background-colored hint picture and the red blocks.
     */
    public Bitmap createEmptyImageFrom(Bitmap src,int color){
        Bitmap bitmapClone= clone(src);
        bitmapClone.eraseColor(color);
        return bitmapClone;
    }

    /**
     * Exact red becomes transparent and every other pixel becomes red. After createMasks has
     * cleared all non-red pixels, this swaps the tab and the gap.
     */
    public Bitmap invertBmp(Bitmap bmp){
        Bitmap result= clone(bmp);
        for (int y = 0; y < result.getHeight(); y++) {
            for (int x = 0; x < result.getWidth(); x++) {
                int color = result.getPixel(x, y);
                if(color== cRed){
                    result.setPixel(x,y, cTransparent);
                }
                else{
                    result.setPixel(x,y, cRed);
                }
            }
        }
        return result;
    }

    /**
     * With filter false, pixels are sampled, not blended, so no in-between colors appear.
     */
    public static Bitmap resizeImage(Bitmap input,int newWidth,int newHeight){
        return Bitmap.createScaledBitmap(input, newWidth, newHeight, false);
    }

    public void createMasks(int puzzleSize,int offsetBorder){
        // Scales the mask to offsetBorder wide by puzzleSize+2*offsetBorder tall, e.g. 20x140 for
        // 20 and 100. clone makes the result mutable for setPixel.
        Bitmap bmpColor= clone(resizeImage(maskImage,offsetBorder,puzzleSize+offsetBorder*2));
        for (int y = 0; y < bmpColor.getHeight(); y++) {
            for (int x = 0; x < bmpColor.getWidth(); x++) {
                int color = bmpColor.getPixel(x, y);
                if (color!= cRed) {
                    bmpColor.setPixel(x, y, cTransparent);
                }
            }
        }
        arrMask = new Bitmap[4];
        arrMaskInverted =new Bitmap[4];
        // Quarter turns per edge: 0 keeps the vertical strip for the left, 2 flips it for the
        // right, and 1 and 3 lay it flat for top and bottom.
        int[] masksRotations = {0,2,1,3};
        int arrRowSize=masksRotations.length;
        arrBlank   =new Bitmap[arrRowSize];
        for(int i = 0; i<arrRowSize;i++){
            arrMask[i]=rotateBmp(bmpColor,masksRotations[i]);
            arrBlank[i]=createEmptyImageFrom(arrMask[i], cRed);
        }
        Bitmap bmpInvertedColor = invertBmp(bmpColor);
        // Each inverted mask is turned half a turn from arrMask for the same edge (0 and 2, 1 and
        // 3 swapped).
        int[] masksInvertedRotations = {2,0,3,1};
        for(int i = 0; i<arrRowSize;i++){
            arrMaskInverted[i]=rotateBmp(bmpInvertedColor,masksInvertedRotations[i]);
        }
    }

    public Bitmap rotateBmp(Bitmap bmp, int times){
        return rotateBitmap(bmp,90*times);
    }

    public static Bitmap rotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.preRotate(angle);
        // At 90 or 270 degrees width and height swap, e.g. 20x140 becomes 140x20.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static byte [] bitmapToPNGBytes(Bitmap bitmap){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

}
