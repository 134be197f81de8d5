package cn.briveto.fun.sqlite.table;

/**
 * A LitePal table of new-fan events, with the columns of DynamicData.
 */
public class DynamiocMessageNewFans extends DynamicData {
}
