/*
 * Computes sizes, paddings and layout parameters for a square comment view by scaling figures laid
 * out for a 320-unit-wide reference screen to the real screen width. showCommentsView and
 * showCommentsViewForRL run the same calculation and differ only in whether they return
 * FrameLayout or RelativeLayout parameters, so a change to one usually needs the same change in
 * the other.
 */
package cn.briveto.fun.util;

import android.util.Log;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class CommentViewUtils {

    public static int[] getCommentViewSize(double screenWidth) {
        // Scales 125 reference units to the screen and truncates. For example, a 720-pixel width
        // gives 125*720/320 = 281.25, so both sides are 281. Index 0 holds the width and index 1
        // the height.
        int previewSize = (int) (125 * screenWidth / 320);
        int height = previewSize;
        int width = previewSize;
        int[] size = new int[2];
        size[0] = width;
        size[1] = height;
        return size;
    }

    public static int[] getCommentTextViewPadding(int previewSize) {
        // The multiplication runs before the integer division so small sizes keep their precision.
        // For example, previewSize 281 gives a left padding of 281*28/320 = 24 and a top padding
        // of 281*70/320 = 61.
        int paddingLeft = previewSize * 28 / 320;
        int paddingTop = previewSize * 70 / 320;
        int[] size = new int[2];
        size[0] = paddingLeft;
        size[1] = paddingTop;
        return size;
    }


    public static FrameLayout.LayoutParams showCommentsView(int screenWidth, double corX, double corY,
                                                            double imageScale) {
        // corX and corY are in 320-unit reference coordinates, and dividing by 320/screenWidth
        // maps them to pixels. For example, a width of 640 gives a scale of 0.5, so x 100 becomes
        // 200.
        double scale = 320.0 / screenWidth;
        double realX = corX / scale;
        double realY = corY / scale;
        // imageScale is capped at 2.5 and the result is truncated to whole pixels, then used as
        // both width and height. For example, width 640 and scale 1 give 640*0.390625*0.88 = 220.
        int commentViewWidth = (int) (screenWidth * 0.390625 * Math.min(imageScale, 2.5) * 0.88);
        Log.d("comment  x : ", realX + " y :" + realY);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(commentViewWidth, commentViewWidth);
        // Subtracting half the side centres the view on the point. For example, realX 200 with
        // side 220 gives a margin of 90. Points near the left or top edge give negative margins.
        lp.leftMargin = (int) (realX - commentViewWidth / 2.0);
        lp.topMargin = (int) (realY - commentViewWidth / 2.0);
        return lp;
    }

    public static RelativeLayout.LayoutParams showCommentsViewForRL(int screenWidth, double corX, double corY,
                                                                    double imageScale) {
        double scale = 320.0 / screenWidth;
        double realX = corX / scale;
        double realY = corY / scale;
        int commentViewWidth = (int) (screenWidth * 0.390625 * Math.min(imageScale, 2.5) * 0.88);
        Log.d("comment  x : ", realX + " y :" + realY);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(commentViewWidth, commentViewWidth);
        // Uses the same centring as the FrameLayout version, so both must be changed together.
        lp.leftMargin = (int) (realX - commentViewWidth / 2.0);
        lp.topMargin = (int) (realY - commentViewWidth / 2.0);
        return lp;
    }
}
