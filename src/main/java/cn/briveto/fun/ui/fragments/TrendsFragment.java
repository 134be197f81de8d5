/*
 * Shows a list whose first five rows are fixed shortcuts with unread-count badges, followed by
 * picture activity entries for the current user. Each resume, pull-down and pull-up posts one
 * request carrying the stored user id. A successful reply refills the badge counts, replaces each
 * returned entry in the local LitePal table, and then rebuilds the visible entries from that table
 * rather than from the reply. The fixed labels, icons and counts share one index order, which the
 * click handler and the adapter rely on. Pull-up paging state lives in statrComplete and countnum,
 * and onStop resets both.
 */
package cn.briveto.fun.ui.fragments;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.briveto.fun.R;
import cn.briveto.fun.common.HttpUrls;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.core.BaseActivity;
import cn.briveto.fun.core.BaseFragment;
import cn.briveto.fun.http.AsyncHttpResponseHandlerNoDialogWrapper;
import cn.briveto.fun.http.HttpUtil;
import cn.briveto.fun.sqlite.table.DynamicMessage;
import cn.briveto.fun.ui.CommentActivty;
import cn.briveto.fun.ui.HomeActivity;
import cn.briveto.fun.ui.LikeActivty;
import cn.briveto.fun.ui.NewFansActivity;
import cn.briveto.fun.ui.TrendsLetterlistActiviet;
import cn.briveto.fun.ui.action.ActionListActivity;
import cn.briveto.fun.util.ActivityUtility;
import cn.briveto.fun.util.CommonUtils;
import cn.briveto.fun.util.DataManager;
import cn.briveto.fun.util.GetpersonpicReflash;
import cn.briveto.fun.util.JsonUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Inject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.litepal.crud.DataSupport;

import roboguice.inject.InjectView;

/**
 * Lifecycle order matters here: setData fills the labels before init attaches the adapter, and the
 * injected views are only used from onActivityCreatedHandledException onward.
 */
public class TrendsFragment extends BaseFragment {
    /**
     * These flags tell the response handler which request started it: the initial load on each
     * resume, a pull-down, or a pull-up.
     */
    private static final int FLAG_INIT = 0;
    private static final int FLAG_PULL_DOWN_TO_REFRESH = 1;
    private static final int FLAG_PULL_UP_TO_REFRESH = 2;
    @InjectView(R.id.Trends_listview)
    PullToRefreshListView mListview;
    /**
     * Injected inflater that the adapter uses to create row views.
     */
    @Inject
    LayoutInflater mInflater;
    /**
     * Overlay shown until the user taps it once; that choice is kept in shared preferences.
     */
    @InjectView(R.id.v_action_guide)
    View v_action_guide;
    /**
     * Labels of the fixed rows; indices 0 to 4 match images and listnum.
     */
    private List<String> list = new ArrayList<String>();
    /**
     * Badge counts as strings, in the order activity, comment, message, like, attention. The list
     * stays empty until a reply with the success code arrives.
     */
    private List<String> listnum = new ArrayList<String>();
    /**
     * Entries shown after the fixed rows; null until the first reply or history read.
     */
    private List<DynamicMessage> listDynamicMessage;
    private TrendsAdapter adapter;
    /**
     * Page counter for pull-up paging, reset to 1 in onStop; readSaveHistoryNew raises it before
     * each use.
     */
    private int countnum = 1;
    /**
     * Set by a successful pull-up, and cleared when new entries arrive, on a failing code and in
     * onStop. While it is true, readSaveHistoryNew pages through stored rows instead of showing
     * only the newest ten.
     */
    private boolean statrComplete;
    SoundPool sp;
    /**
     * Sound id returned by SoundPool.load, played on pull-down.
     */
    private int music;
    private int actionType;

    /**
     * Icons for the fixed rows, indexed by the same position as list.
     */
    private int[] images = {
            R.drawable.action_selector, R.drawable.trends_fragment_comment,
            R.drawable.trends_fragment_letter, R.drawable.trends_fragment_like,
            R.drawable.trends_fragment_attention,
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pool allows up to ten simultaneous streams on the system audio stream; the sound is
        // loaded once here and released in onDestroy.
        sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        music = sp.load(activity, R.raw.beginrefresh, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trends, null);
    }

    @Override
    protected void onActivityCreatedHandledException(Bundle savedInstanceState) {
        // Labels must exist before init creates the adapter, since getCount and getView read list.
        setData();
        init();
    }

    @Override
    public void onResume() {
        // Refetches counts and entries every time the fragment resumes, so badges cleared locally
        // are replaced by the server's values.
        getListData(FLAG_INIT);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (adapter != null) {
            // Redraws rows on return from a detail screen, so a badge set to "0" by the click
            // handler disappears at once.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resetting here makes paging start over the next time the user pulls up after returning.
        statrComplete = false;
        countnum = 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the loaded sound, so sp must not be played after this.
        sp.release();
    }

    private void setData() {
        // Clearing first keeps exactly five labels if this runs again for a recreated view.
        list.clear();
        list.add(0, "活动");
        list.add(1, "评论");
        list.add(2, "私信");
        list.add(3, " like");
        list.add(4, "新粉丝");
    }

    private void init() {
        adapter = new TrendsAdapter();
        mListview.setAdapter(adapter);
        mListview.setOnRefreshListener(getListViewRefreshListener());
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Ignores a second tap that comes too soon on the same view.
                if (CommonUtils.isFastDoubleClick(view)) {
                    return;
                }
                // Before the first successful reply listnum is empty, and set below would throw
                // IndexOutOfBoundsException, so taps wait until counts arrive.
                if (listnum.isEmpty()) {
                    return;
                }
                // position 0 is the pull-to-refresh header, so the fixed entries start at 1
                switch (position) {
                    case 1:
                        // Marks the badge as read locally before opening the screen; position 1
                        // maps to listnum index 0. onStart redraws the row on return, and the next
                        // resume reloads the real count.
                        listnum.set(0, "0");
                        ActivityUtility.switchTo(activity,
                                ActionListActivity.class);
                        break;
                    case 2:
                        listnum.set(1, "0");
                        ActivityUtility
                                .switchTo(activity, CommentActivty.class);
                        break;
                    case 3:
                        listnum.set(2, "0");
                        ActivityUtility.switchTo(activity,
                                TrendsLetterlistActiviet.class);
                        break;
                    case 4:
                        listnum.set(3, "0");
                        ActivityUtility.switchTo(activity, LikeActivty.class);
                        break;
                    case 5:
                        listnum.set(4, "0");
                        ActivityUtility.switchTo(activity,
                                NewFansActivity.class);
                        break;
                    default:
                        // Entries start after the header and the five fixed rows, so position 6 is
                        // the first entry; for example, position 8 picks listDynamicMessage index
                        // 2.
                        if (listDynamicMessage.size() > 0) {
                            DynamicMessage dydataMessage = listDynamicMessage
                                    .get(position - 6);
                            GetpersonpicReflash
                                    .getPersonPic(
                                            SharedPrefsUtils
                                                    .getStringPreference(
                                                            activity, "userid"),
                                            dydataMessage.getPic_uuid(),
                                            activity);
                        }
                        break;
                }
            }

        });

        // Defaults to true, so the guide appears on first launch.
        boolean actiongn = SharedPrefsUtils.getBooleanPreference(activity,
                "action_trend_guide", true);
        if (actiongn) {
            v_action_guide.setVisibility(View.VISIBLE);
        }
        v_action_guide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Persisting false keeps the guide hidden on later launches.
                SharedPrefsUtils.setBooleanPreference(activity,
                        "action_trend_guide", false);
                v_action_guide.setVisibility(View.GONE);

            }
        });

    }

    private PullToRefreshBase.OnRefreshListener2<ListView> getListViewRefreshListener() {
        return new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The sound plays only while the "sounds" preference is true, which is also its
                // default.
                if (SharedPrefsUtils.getBooleanPreference(activity, "sounds",
                        true)) {
                    // Plays at full left and right volume, with priority 0, no loop and normal
                    // rate.
                    sp.play(music, 1, 1, 0, 0, 1);
                }
                pullDownToRefresh();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                pullUpToRefresh();
            }

        };
    }

    private void pullDownToRefresh() {
        getListData(FLAG_PULL_DOWN_TO_REFRESH);
    }

    private void pullUpToRefresh() {
        getListData(FLAG_PULL_UP_TO_REFRESH);
    }

    //获取以拉去的动态数据
    private void getListData(final int flag) {
        //封装数据
        JsonObject data = new JsonObject();
        // The server identifies the user by the id stored in preferences.
        data.addProperty("user_uuid", SharedPrefsUtils.getStringPreference(activity, "userid"));
        RequestParams params = HttpUtil.buildParams("DateLineHandler.getDynamicPicReflash", data);

        //发送网络请求
        HttpUtil.post("http://api.sample-host.example:12300", params, getActivity(), new
                AsyncHttpResponseHandlerNoDialogWrapper(getActivity()) {

                    //请求成功之后的回调
                    @Override
                    public void onSuccessHandledException(String response) {
                        //解析请求返回的数据
                        JsonParser jp = new JsonParser();
                        // The body is parsed as a JSON object; a body that is not an object throws
                        // here.
                        JsonObject datajson = jp.parse(response).getAsJsonObject();

                        //判断代码
                        int code = JsonUtil.jsonElementToInteger(datajson.get("code"));
                        // Any other code goes to the else branch, which shows stored entries
                        // instead.
                        if (HttpUrls.CODE_SUCCESS == code) {
                            ((BaseActivity) activity).hideProgressView();

                            // All three cases clear listnum, because the five counts are appended
                            // fresh below in the same order as the fixed rows. The init case casts
                            // the host activity to HomeActivity.
                            if (flag == FLAG_INIT) {
                                ((HomeActivity) getActivity()).hideProgressView();
                                listnum.clear();
                            } else if (flag == FLAG_PULL_DOWN_TO_REFRESH) {
                                // Pull-down drops the current entries so that only freshly loaded
                                // rows are shown.
                                if (listDynamicMessage != null) {
                                    listDynamicMessage.clear();
                                }
                                listnum.clear();
                                mListview.onRefreshComplete();
                            } else if (flag == FLAG_PULL_UP_TO_REFRESH) {
                                listnum.clear();
                                // Enters paging mode; this is cleared again below if the reply
                                // contains new entries.
                                statrComplete = true;
                                mListview.onRefreshComplete();
                            }

                            //封装从服务器获取的 动态信息
                            listnum.add(JsonUtil.jsonElementToString(datajson.get("activity_count")));
                            listnum.add(JsonUtil.jsonElementToString(datajson.get("comment_count")));
                            listnum.add(JsonUtil.jsonElementToString(datajson.get("message_count")));
                            listnum.add(JsonUtil.jsonElementToString(datajson.get("like_count")));
                            listnum.add(JsonUtil.jsonElementToString(datajson.get("attention_count")));
                            // A reply without a data array throws here.
                            JsonArray data = datajson.get("data").getAsJsonArray();
                            Iterator<JsonElement> iterator = data.iterator();
                            // A new list is made for every reply, so the entries never carry over
                            // from the previous list.
                            listDynamicMessage = new ArrayList<DynamicMessage>();
                            while (iterator.hasNext()) {
                                DynamicMessage dynamicDataMessage = new DynamicMessage();
                                dynamicDataMessage.setUserinfor(SharedPrefsUtils.getStringPreference(activity, "userid"));
                                JsonObject jsonobject = iterator.next().getAsJsonObject();
                                dynamicDataMessage.setPic_uuid(JsonUtil.jsonElementToString(jsonobject.get("pic_uuid")));
                                dynamicDataMessage.setQiniu_key(JsonUtil.jsonElementToString(jsonobject.get("qiniu_key")));
                                // Strips the brackets from the participant text; for example,
                                // "[a,b,]" becomes "a,b,]" and then "a,b".
                                String parters = JsonUtil.jsonElementToString(jsonobject.get("parters")).replace("[", "").replace(",]", "");
                                int count = JsonUtil.jsonElementToInteger(jsonobject.get("count"));
                                dynamicDataMessage.setCount(count);
                                dynamicDataMessage.setParters(parters);
                                dynamicDataMessage.setDate_time(JsonUtil.jsonElementToString(jsonobject.get("date_time")));
                                dynamicDataMessage.setPic_type(JsonUtil.jsonElementToString(jsonobject.get("pic_type")));
                                // Any stored row with the same user and pic_uuid is deleted before
                                // saving, which keeps one row per picture; a repeated entry
                                // replaces its older copy.
                                DataSupport.deleteAll(DynamicMessage.class, "userinfor = ? and pic_uuid = ?", dynamicDataMessage.getUserinfor(), dynamicDataMessage.getPic_uuid());
                                listDynamicMessage.add(dynamicDataMessage);
                            }
                            // When new entries arrive, paging is switched off so the view returns
                            // to the newest ten rows, even after a pull-up.
                            if (listDynamicMessage.size() > 0) {
                                DataSupport.saveAll(listDynamicMessage);
                                statrComplete = false;
                                readSaveHistoryNew();
                            } else {
                                // With no new entries, the current statrComplete decides: after a
                                // pull-up it pages further into stored history, otherwise it shows
                                // the newest ten.
                                readSaveHistoryNew();
                            }
                        } else {//代码不是 9000000  拉去动态失败
                            // Finishes the refresh animation and falls back to the newest ten
                            // stored rows.
                            mListview.onRefreshComplete();
                            statrComplete = false;
                            readSaveHistoryNew();
                        }
                    }

                    //请求没有得到服务器的回调
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[]
                            responseBody, Throwable error) {
                        Log.d("sffgdfdg", "adddsds");
                        super.onFailure(statusCode, headers, responseBody, error);
                        // The list keeps whatever it held before, because no stored rows are
                        // reloaded on failure.
                        mListview.onRefreshComplete();
                        Toast.makeText(getActivity(), "网路不好，获取数据失败", Toast.LENGTH_SHORT).show();
                    }

                });
    }

    private void readSaveHistoryNew() {
        if (statrComplete == false) {
            // Replaces the current list with this user's newest ten stored rows.
            listDynamicMessage = DataSupport.select(null)
                    .where("userinfor = ?", SharedPrefsUtils.getStringPreference(activity, "userid"))
                    .order("date_time desc").limit(10).find(DynamicMessage.class);
        } else {
            // Paging: each pull-up with no new server items raises the page count. For example,
            // the first pull gives countnum 2, and with 25 stored rows (25 >= 20) the newest 20
            // rows are shown.
            ++countnum;
            // Counts the stored rows of every user, not only the current one, to decide whether a
            // full page exists.
            int count = DataSupport.count(DynamicMessage.class);
            if (count >= countnum * 10) {
                // addAll appends to listDynamicMessage, which the handler has just replaced with
                // an empty list, so the result is the whole page.
                listDynamicMessage.addAll(DataSupport.select(null)
                        .where("userinfor = ?", SharedPrefsUtils.getStringPreference(activity, "userid"))
                        .order("date_time desc").limit(countnum * 10)
                        .find(DynamicMessage.class));
            } else {
                // When fewer rows exist than the page size, all of this user's rows are shown.
                listDynamicMessage.addAll(DataSupport.select(null)
                        .where("userinfor = ?", SharedPrefsUtils.getStringPreference(activity, "userid"))
                        .order("date_time desc").find(DynamicMessage.class));
            }
        }
        // Redraws from the updated list; this needs the adapter that init creates.
        adapter.notifyDataSetChanged();
    }

    /**
     * Merges two sources into one row sequence: positions below list.size() are fixed rows, and
     * the rest index into listDynamicMessage after subtracting list.size().
     */
    private class TrendsAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // With no entries yet, only the five fixed rows are shown; with 3 entries, for
            // example, the count is 8.
            return (listDynamicMessage == null) ? list.size()
                    : listDynamicMessage.size() + list.size();
        }

        @Override
        public Object getItem(int position) {

            // Returns a label String for fixed rows and a DynamicMessage for entries, so callers
            // must check the type.
            return position < list.size() ? list.get(position)
                    : listDynamicMessage.get(position - list.size());
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View v = convertView;
            if (v == null) {
                // Every row uses one layout that holds both the fixed-row and entry views. The
                // branches below toggle which part is visible, so recycled views work for both
                // kinds.
                v = mInflater.inflate(R.layout.trends_fragment, null);

                holder = new ViewHolder();
                holder.trendsFragmentImage = (ImageView) v
                        .findViewById(R.id.trends_fragment_image);
                holder.trendsFragmentText = (TextView) v
                        .findViewById(R.id.trends_fragment_text);
                holder.trendsFragmentNum = (TextView) v
                        .findViewById(R.id.trends_fragment_num);
                holder.trendsFragmentDongtaiIamge = (ImageView) v
                        .findViewById(R.id.trends_fragment_dongtai_iamge);
                holder.trendsFragmentDongtaiName = (TextView) v
                        .findViewById(R.id.trends_fragment_dongtai_name);
                holder.trendsFragmentDongtaiTime = (TextView) v
                        .findViewById(R.id.trends_fragment_dongtai_time);
                holder.trendsFragmentDongtai = (RelativeLayout) v.findViewById(R.id.trends_fragment_dongtai);
                holder.trendsFragmentList = (LinearLayout) v.findViewById(R.id.trends_fragment_list);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            if (position < list.size()) {
                String style = list.get(position);
                holder.trendsFragmentList.setVisibility(View.VISIBLE);
                holder.trendsFragmentDongtai.setVisibility(View.GONE);
                // images and list share indices, so this relies on list holding at most five
                // labels.
                holder.trendsFragmentImage.setImageResource(images[position]);
                holder.trendsFragmentText.setText(style);
                // The badge is updated only once counts are loaded, and a "0" count hides it.
                if (listnum.size() > 0 && listnum != null) {
                    holder.trendsFragmentNum.setVisibility(View.VISIBLE);
                    if ("0".equals(listnum.get(position))) {
                        holder.trendsFragmentNum.setVisibility(View.GONE);
                        // The first row's icon uses a selector drawable, and its selected state
                        // marks unread activity.
                        if (position == 0) {
                            holder.trendsFragmentImage.setSelected(false);
                        }
                    } else {
                        if (position == 0) {
                            holder.trendsFragmentImage.setSelected(true);
                        }
                        holder.trendsFragmentNum.setText(listnum.get(position));
                        holder.trendsFragmentNum
                                .setBackgroundResource(R.drawable.trends_fragment_dot);
                    }
                }
            } else if (position >= list.size()) {
                holder.trendsFragmentList.setVisibility(View.GONE);
                holder.trendsFragmentDongtai.setVisibility(View.VISIBLE);
                if (listDynamicMessage != null) {
                    DynamicMessage dydataMessage = listDynamicMessage
                            .get(position - list.size());

                    // The placeholder is set first so that a recycled view does not show the
                    // previous entry's picture while the new one loads.
                    holder.trendsFragmentDongtaiIamge.setImageResource(R.drawable.default_img_bg);
                    GetpersonpicReflash.loadPublicImage(activity, dydataMessage.getPic_uuid(),
                            dydataMessage.getQiniu_key(), holder.trendsFragmentDongtaiIamge);
                    // For a count of 2 this builds "a,b 2人参与了讨论". Counts of 3 or more get "等"
                    // before the number. Only the participant part is colored.
                    SpannableStringBuilder style = new SpannableStringBuilder(
                            dydataMessage.getParters());
                    if (dydataMessage.getCount() < 3) {
                        style.append(" " + dydataMessage.getCount()
                                + "人参与了讨论");
                    } else {
                        style.append("等  " + dydataMessage.getCount() + "人参与了讨论");
                    }
                    // Colors the participant prefix with the opaque 0xff5f759c;
                    // SPAN_EXCLUSIVE_INCLUSIVE would also color text later inserted at the span's
                    // end.
                    style.setSpan(new ForegroundColorSpan(0xff5f759c), 0,
                            dydataMessage.getParters().length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.trendsFragmentDongtaiName.setText(style);
                    // An empty date shows the time relative to now. Otherwise the text is parsed
                    // as a number, and a non-numeric value throws NumberFormatException.
                    if ("".equals(dydataMessage.getDate_time())) {
                        holder.trendsFragmentDongtaiTime.setText(DataManager.getTimeBetween(System.currentTimeMillis()));
                    } else {
                        long time = Long.parseLong(dydataMessage.getDate_time());
                        holder.trendsFragmentDongtaiTime.setText(DataManager.getTimeBetween(time));
                    }
                } else {
                    holder.trendsFragmentDongtaiName.setText("还没有参与过评论");
                }
            }

            return v;
        }

        /**
         * Caches the row's child views in the view tag, so findViewById runs only when a row is
         * first inflated.
         */
        public final class ViewHolder {
            public ImageView trendsFragmentImage, trendsFragmentDongtaiIamge;
            public TextView trendsFragmentText, trendsFragmentNum,
                    trendsFragmentDongtaiName, trendsFragmentDongtaiTime;
            public RelativeLayout trendsFragmentDongtai;
            public LinearLayout trendsFragmentList;
        }
    }
}
