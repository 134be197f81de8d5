/*
 * Sticker and bubble drawables kept as parallel arrays: index i of each id array matches index i
 * of its name array, so both arrays must be edited together.
 */
package cn.briveto.fun.common;

import cn.briveto.fun.R;

/** Stickers and text bubbles; each name is also its drawable's name. A bubble name's third "_" part is its index. */
public class FunConstants {

    public static int[] picCommentsIds = {R.drawable.cool_0, R.drawable.cool_1, R.drawable.cool_2, R.drawable.cool_3};

    public static String[] picCommentsStrIds = {"cool_0", "cool_1", "cool_2", "cool_3"};

    public static int[] textCommentsIds = {R.drawable.white_bubble_0, R.drawable.black_bubble_1,
            R.drawable.yellow_bubble_2, R.drawable.blackblue_bubble_3};

    public static String[] textCommentsStrIds = {"white_bubble_0", "black_bubble_1", "yellow_bubble_2",
            "blackblue_bubble_3"};
}
