/*
 * Offers one shared helper over the LitePal tables for home and favourite picture items. The
 * helper can wipe a table, check whether a picture id is stored, or read every row as a Gson
 * JsonObject through each row's ToJson. All work goes through DataSupport's static queries, so the
 * helper keeps no data of its own.
 */
package cn.briveto.fun.db;

import android.util.Log;

import cn.briveto.fun.sqlite.table.FavItemData;
import cn.briveto.fun.sqlite.table.HomeItemData;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class PicListHelper {
    private static final String TAG = "PicListHelper";

    /**
     * volatile lets the double-checked locking in getInstance see a fully built instance. The
     * second null check inside the lock stops two threads from each creating one.
     */
    private static volatile PicListHelper instance = null;

    private PicListHelper(){
    }

    public static PicListHelper getInstance() {
        if (instance == null) {
            synchronized (PicListHelper.class) {
                if (instance == null) {
                    instance = new PicListHelper();
                }
            }
        }
        return instance;
    }

    public  void clearHomeItems(){
        // deleteAll returns how many rows it removed; the count is logged and is zero on an empty
        // table.
        int DeleteCount = DataSupport.deleteAll(HomeItemData.class);
        Log.d(TAG, "delete count : " + DeleteCount);
    }

    public  void clearFavItems(){
        int DeleteCount = DataSupport.deleteAll(FavItemData.class);
        Log.d(TAG, "delete count : " + DeleteCount);
    }

    public  boolean itemIsExitByPicIdInHome(String picId){
        // Returns true when at least one row has pic_uuid equal to picId, even if several rows
        // match.
        List<HomeItemData> newsList = DataSupport.where("pic_uuid = ?", picId).find(HomeItemData.class);
        return !newsList.isEmpty();
    }

    public boolean itemIsExitByPicIdInFav(String picId){
        List<FavItemData> newsList = DataSupport.where("pic_uuid = ?", picId).find(FavItemData.class);
        return !newsList.isEmpty();
    }

    public List<JsonObject> getHomeItemsFromDb(){
        // An empty table gives an empty list, and the JSON objects follow the order that findAll
        // returns.
        List<HomeItemData> list = DataSupport.findAll(HomeItemData.class);
        List<JsonObject> jsonArray=new ArrayList<>();
        for (HomeItemData item : list) {
            jsonArray.add( item.ToJson());
        }
        return jsonArray;
    }

    public List<JsonObject> getFavItemsFromDb(){
        List<FavItemData> list = DataSupport.findAll(FavItemData.class);
        List<JsonObject> jsonArray=new ArrayList<>();
        for (FavItemData item : list) {
            jsonArray.add( item.ToJson());
        }
        return jsonArray;
    }
}
