/*
 * Shows a full-screen user search overlay over the activity's window, with a panel of recent
 * queries and a paged result list. show adds the fragment to the back stack, onCreateView inflates
 * the overlay into the window decor view, and init attaches the result adapter. Each text change
 * clears results and either posts a nickname search for page 1 or redraws the stored history,
 * while pulling up appends the next page. Queries are kept in a local table by saveNew, and
 * dismiss pops the fragment so onDestroyView animates the overlay out and reports the text to the
 * listener.
 */
package cn.briveto.fun.ui.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.briveto.fun.R;
import cn.briveto.fun.adapter.holder.SearchHostoryHolder;
import cn.briveto.fun.adapter.holder.SearchListViewHolder;
import cn.briveto.fun.base.common.Params;
import cn.briveto.fun.common.HttpUrls;
import cn.briveto.fun.core.BaseFragment;
import cn.briveto.fun.http.AsyncHttpResponseHandlerNoDialogWrapper;
import cn.briveto.fun.http.HttpUtil;
import cn.briveto.fun.sqlite.table.SearchHistoryTable;
import cn.briveto.fun.ui.account.UserInfoActivity;
import cn.briveto.fun.util.ActivityUtility;
import cn.briveto.fun.util.JsonUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Inject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.litepal.crud.DataSupport;

import uk.co.ribot.easyadapter.EasyAdapter;

public class UserSearchFragment extends BaseFragment {

    /**
     * Optional receiver of the final text and cancel flag; onDestroyView calls it only when one
     * has been set.
     */
    private ActionListener mListener;
    private static final int ALPHA_DURATION = 300;
    private static final int TRANSLATE_DURATION = 200;
    private View mView;
    private ViewGroup mGroup;
    /**
     * Starts true so the first show call goes through; show and dismiss flip it, so a repeated
     * call of either does nothing.
     */
    private boolean mDismissed = true;
    private Button cancelButton;
    private EditText commentEditText;
    /**
     * Request flags for getNickNameList: FLAG_INIT asks for page 1, while FLAG_PULL_UP_TO_REFRESH
     * asks for page index and ends the pull-up spinner when the reply comes.
     */
    private static final int FLAG_INIT = 0;
    private static final int FLAG_PULL_UP_TO_REFRESH = 2;
    /**
     * Passed to the listener on teardown; the cancel button sets it false only when the clear icon
     * is hidden, that is while the field is empty.
     */
    private boolean isCancel = true;
    private PullToRefreshListView resultListView;
    private ImageButton cancleImageButton;
    /**
     * Result adapter over adapterData, built in init; getNickNameList appends rows to it and every
     * text change empties it.
     */
    private EasyAdapter<JsonObject> adapter;
    private ArrayList<JsonObject> adapterData;
    private ListView rearchRecordListView;
    private TextView searchNullTextView;
    private Button searchHistoryClearButton;
    private LinearLayout rearchRecordLinearLayout;

    private EasyAdapter<JsonObject> historyAdapter;

    /**
     * Backing list of historyAdapter; each entry is a JsonObject holding one stored query under
     * the key hostory.
     */
    private ArrayList<JsonObject> hisList;

    /**
     * Injected inflater, used in place of the inflater parameter to build the overlay.
     */
    @Inject
    LayoutInflater mInflater;

    /**
     * Told once, from onDestroyView, with the field's text and whether the close counts as a
     * cancel.
     */
    public static interface ActionListener {
        public void onDismiss(String comments, boolean isCancel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final int statusBarHieght = ActivityUtility
                .getStatusBarHeight(getActivity());
        Log.i("LoginActivity", "usersearch_onCreateView");
        final InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The overlay is attached to the window's decor view instead of being returned as the
        // fragment's view, and its top margin equals the status bar height so it starts just below
        // the bar.
        mGroup = (ViewGroup) getActivity().getWindow().getDecorView();
        mView = mInflater.inflate(R.layout.fragment_search_view, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.topMargin = statusBarHieght;
        mGroup.addView(mView, params);
        mView.startAnimation(createAlphaInAnimation());
        mView.startAnimation(createTranslationInAnimation());
        cancelButton = (Button) mView.findViewById(R.id.cancel_button);
        commentEditText = (EditText) mView.findViewById(R.id.comment_edittext);
        cancleImageButton = (ImageButton) mView
                .findViewById(R.id.cancle_imagebutton);
        resultListView = (PullToRefreshListView) mView
                .findViewById(R.id.result_list_view);
        searchNullTextView = (TextView) mView
                .findViewById(R.id.search_null_textview);
        rearchRecordListView = (ListView) mView.findViewById(R.id.rearch_record);
        rearchRecordLinearLayout = (LinearLayout) mView.findViewById(R.id.rearch_record_linearlayout);
        searchHistoryClearButton = (Button) mView.findViewById(R.id.search_history_clear);
        
        hisList = new ArrayList<JsonObject>();
        historyAdapter = new EasyAdapter<JsonObject>(getActivity(),
        		SearchHostoryHolder.class, hisList);
        rearchRecordListView.setAdapter(historyAdapter);
        // Fills the history panel, or shows the empty-history message, before anything is typed.
        readSaveHistoryNew();
        commentEditText.addTextChangedListener(commentEditTextChanged);
        cancleImageButton.setOnClickListener(getcancleImageButtonClickListener());
        rearchRecordListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	// setText fires the text watcher, which clears the results and starts a page-1
            	// search for the chosen query; the cursor is then moved to the end of the text.
            	String str = JsonUtil.jsonElementToString(historyAdapter.getItem(position).get("hostory"));
            	commentEditText.setText(str);
            	Editable etext = commentEditText.getText();
            	Selection.setSelection(etext, etext.length());
            }
        });
        resultListView.setOnScrollListener(new OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the keyboard as soon as the user starts dragging the result list, so it
                // stops covering rows.
                if(scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
                    InputMethodManager inputmanger = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (inputmanger != null) {
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        
        searchHistoryClearButton.setOnClickListener(getClearHistoryClickListener());
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear icon is visible only while the field has text; then isCancel stays
                // true, otherwise it is set false before closing.
                if (cancleImageButton.isShown()) {
                    dismiss();
                } else {
                    isCancel = false;
                    dismiss();
                }
            }
        });
        commentEditText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // The search key only hides the keyboard and records the query, since typing has
                // already started the search; returning false leaves the default handling in
                // place.
                if(actionId ==  EditorInfo.IME_ACTION_SEARCH){
                    InputMethodManager inputmanger = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (inputmanger != null) {
                        inputmanger.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                    saveNew();
                }
                return false;
            }
        });
        // Focuses the field and asks for the keyboard so the user can type at once.
        commentEditText.requestFocus();
        inputManager.showSoftInput(commentEditText, 0);
        // The view returned here is the base class's; the visible UI is the decor-view child added
        // above, which onDestroyView removes again.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private OnClickListener getClearHistoryClickListener() {
        return new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Deletes every stored query, then shows the empty message in place of the history
                // panel.
                DataSupport.deleteAll(SearchHistoryTable.class);
                searchNullTextView.setVisibility(View.VISIBLE);
                searchNullTextView.setText("没有历史搜索记录");
                rearchRecordLinearLayout.setVisibility(View.GONE);
                historyAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * Shows the newest stored queries, at most five, ordered by date_time descending. Example:
     * with eight rows the limit(5) branch loads the five latest; with three rows all three load.
     * After hisList is cleared, each row becomes a JsonObject under hostory appended to
     * historyAdapter. With no rows, both panels are hidden and the empty message is shown.
     */
    private void readSaveHistoryNew() {
        final int count = DataSupport.count(SearchHistoryTable.class);
        if (count > 0) {
            rearchRecordLinearLayout.setVisibility(View.VISIBLE);
            resultListView.setVisibility(View.GONE);
            if (count <= 5) {
            	List<SearchHistoryTable> list = DataSupport.select("name_history").order("date_time desc").find(SearchHistoryTable.class);
            	hisList.clear();
            	for (int i = 0; i < list.size(); i++) {
            		JsonObject jo = new JsonObject();
            		jo.addProperty("hostory", list.get(i).getName_history());
            		historyAdapter.addItem(jo);
				}
            } else {
                List<SearchHistoryTable> list = DataSupport.select("name_history").order("date_time desc").limit(5).find(SearchHistoryTable.class);
                hisList.clear();
                for (int i = 0; i < list.size(); i++) {
            		JsonObject jo = new JsonObject();
            		jo.addProperty("hostory", list.get(i).getName_history());
            		historyAdapter.addItem(jo);
				}
            }
            historyAdapter.notifyDataSetChanged();
        } else {
            rearchRecordLinearLayout.setVisibility(View.GONE);
            resultListView.setVisibility(View.GONE);
            searchNullTextView.setVisibility(View.VISIBLE);
            searchNullTextView.setText("没有历史搜索记录");
        }
    }

    @Override
    protected void onActivityCreatedHandledException(Bundle savedInstanceState) {
        init();
    }

    /**
     * Builds the result adapter over adapterData and sets PULL_FROM_END, so only pulling up at the
     * end of the list loads more.
     */
    private void init() {
        adapterData = new ArrayList<JsonObject>();
        adapter = new EasyAdapter<JsonObject>(getActivity(),
                SearchListViewHolder.class, adapterData);
        resultListView.setAdapter(adapter);
        resultListView.setMode(Mode.PULL_FROM_END);
        resultListView
                .setOnRefreshListener(new OnRefreshListener<ListView>() {
                    
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Advances to the next page before requesting it.
                        // FLAG_PULL_UP_TO_REFRESH makes the request use index and close the
                        // spinner when the response arrives.
                        index ++;
                        getNickNameList(FLAG_PULL_UP_TO_REFRESH);
                    }
                });
        resultListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Records the current query in history before opening the chosen user's profile.
                saveNew();
                // The click position counts the pull-to-refresh list's own header row, so it is
                // shifted down by one to index the adapter.
                String userId = JsonUtil.jsonElementToString(adapter.getItem(position - 1).get("user_uuid"));
                Params params = new Params();
                params.put("target_user_uuid", userId);
                ActivityUtility.switchTo(getActivity(), UserInfoActivity.class, params);
            }
        });
    }

    /**
     * Stores the field's text as a history entry. If a row with the same name_history exists, its
     * date_time is set to now, which moves it to the top of the recent list; otherwise a new row
     * is inserted. Example: searching the same name twice leaves one row carrying the second time.
     * An empty table takes the insert path.
     */
    protected void saveNew() {
        String nicknem = commentEditText.getText().toString();
        long datetime = System.currentTimeMillis();
        SearchHistoryTable supportTable = new SearchHistoryTable();
        final int count = DataSupport.count(SearchHistoryTable.class);
        if (count > 0) {
            int nameCount = DataSupport.where("name_history=?", nicknem).count(SearchHistoryTable.class);
            if (nameCount > 0) {
                ContentValues values = new ContentValues();
                values.put("name_history", nicknem);
                values.put("date_time", datetime);
                DataSupport.updateAll(SearchHistoryTable.class, values, "name_history=?", nicknem);
            } else {
                supportTable.setName_history(nicknem);
                supportTable.setDate_time(datetime);
                supportTable.save();
            }
        } else {
            supportTable.setName_history(nicknem);
            supportTable.setDate_time(datetime);
            supportTable.save();
        }
    }

    /**
     * Hides the keyboard, marks the overlay dismissed, pops the back stack entry pushed by show
     * and removes the fragment, which leads to onDestroyView.
     */
    public void dismiss() {
        if (!mDismissed) {
            InputMethodManager inputmanger = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            mDismissed = true;
            getFragmentManager().popBackStack();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commit();
        }
    }

    private OnClickListener getcancleImageButtonClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                commentEditText.setText("");
                cancelButton.setText("取消");
                cancleImageButton.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Adds the fragment with no container and pushes a back stack entry, so the back key also
     * removes it; the call is ignored while already shown.
     */
    public void show(FragmentManager manager, String tag) {
        if (mDismissed) {
            mDismissed = false;
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.addToBackStack(null);
            ft.commit();
        }
    }
    /**
     * Page counter for pull-up loads; as a static field it is one value for the class, reset to 1
     * on each text change.
     */
    private static int index;
    /**
     * Posts a nickname search for the current text. Example: after typing a name, page 1 is
     * requested; the first pull-up raises index to 2 and requests page 2, whose rows are appended
     * after page 1.
     */
    protected void getNickNameList(final int flag) {
        JsonObject jsonObject = new JsonObject();
        final String keyword = commentEditText.getText().toString();
        jsonObject.addProperty("nick_name", keyword);
        if (flag == FLAG_PULL_UP_TO_REFRESH) {
            jsonObject.addProperty("page", index);
        } else {
            jsonObject.addProperty("page", 1);
        }
        RequestParams params = HttpUtil.buildParams("PersonalHandler.searchName",
                        jsonObject);
        HttpUtil.post("http://api2.app.example:12300", params,
                getActivity(),
                new AsyncHttpResponseHandlerNoDialogWrapper(getActivity()) {
                    public void onSuccessHandledException(String response) {
                        // The spinner closes before the keyword check, so a pull-up whose keyword
                        // has since changed still ends its refresh.
                        if (flag == FLAG_PULL_UP_TO_REFRESH) {
                            resultListView.onRefreshComplete();
                        }
                        // Drops replies for a keyword that no longer matches the field, so results
                        // from earlier keystrokes do not mix into the current list.
                        if (!keyword.equals(commentEditText.getText().toString())) {
                            return;
                        }
                        JsonObject jsonobject = new JsonParser().parse(
                                response).getAsJsonObject();
                        Integer code = JsonUtil.jsonElementToInteger(jsonobject.get("code"));
                        // Only a success code is handled; other codes leave the list and panels as
                        // they are.
                        if (code == HttpUrls.CODE_SUCCESS) {
                            JsonArray data = JsonUtil
                                    .jsonElementToArray(jsonobject
                                            .get("data"));
                            Iterator<JsonElement> it = data.iterator();
                            while (it.hasNext()) {
                                JsonObject item = it.next()
                                        .getAsJsonObject();
                                // Rows are appended, never replaced, so a new query depends on
                                // onTextChanged having cleared adapterData first.
                                adapter.addItem(item);
                            }
                            rearchRecordLinearLayout.setVisibility(View.GONE);
                            resultListView.setVisibility(View.VISIBLE);
                            // Checks the whole adapter, so an empty later page does not show the
                            // not-found message while earlier rows remain.
                            if (adapter.getCount() == 0) {
                                searchNullTextView.setVisibility(View.VISIBLE);
                                searchNullTextView.setText("您搜索的用户不存在");
                            } else {
                                searchNullTextView.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        // Closes the spinner on any failure, whichever flag started the request.
                        resultListView.onRefreshComplete();
                    }
                });
    }

    /**
     * Keeps the clear icon in step with the text and restarts the search on every change.
     */
    private TextWatcher commentEditTextChanged = new TextWatcher() {
        private boolean isnull = true;
        public void afterTextChanged(Editable edt) {
            // Empty text hides the clear icon; non-empty text shows it.
            if (TextUtils.isEmpty(edt)) {
                if (!isnull) {
                    isnull = true;
                }
                cancleImageButton.setVisibility(View.GONE);
            } else if (isnull) {
                cancleImageButton.setVisibility(View.VISIBLE);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // The cleared list is redrawn at once, so it never lays out rows that are gone.
            adapterData.clear();
            adapter.notifyDataSetChanged();
            // A new query starts again from page 1.
            index = 1;
            String keyword = commentEditText.getText().toString();
            // Any text starts a fresh search; empty text hides the not-found message and brings
            // back the history panel.
            if(keyword.length() > 0){
                getNickNameList(FLAG_INIT);
            } else {
                searchNullTextView.setVisibility(View.GONE);
                readSaveHistoryNew();
            }
        }
    };

    @Override
    public void onDestroyView() {

        // The overlay is removed only after ALPHA_DURATION, 300 ms, which also outlasts the 200 ms
        // slide, so the exit animation can play first.
        mView.startAnimation(createTranslationOutAnimation());
        mView.startAnimation(createAlphaOutAnimation());
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGroup.removeView(mView);
            }
        }, ALPHA_DURATION);

        // The listener gets the text as it stands at teardown together with isCancel.
        if (mListener != null) {
            String comments = commentEditText.getText().toString();
            mListener.onDismiss(comments, isCancel);
        }
        super.onDestroyView();
    }

    /**
     * Fades the overlay in from transparent over 300 ms.
     */
    private Animation createAlphaInAnimation() {
        AlphaAnimation an = new AlphaAnimation(0.0f, 1.0f);
        an.setDuration(ALPHA_DURATION);
        return an;
    }

    /**
     * Slides from one own-height below its place up into it over 200 ms.
     */
    private Animation createTranslationInAnimation() {
        int type = TranslateAnimation.RELATIVE_TO_SELF;
        TranslateAnimation an = new TranslateAnimation(type, 0, type, 0, type,
                1.0f, type, 0);
        an.setDuration(TRANSLATE_DURATION);
        return an;
    }

    /**
     * Slides down by its own height over 200 ms; fillAfter keeps it off-screen until the delayed
     * removal.
     */
    private Animation createTranslationOutAnimation() {
        int type = TranslateAnimation.RELATIVE_TO_SELF;
        TranslateAnimation an = new TranslateAnimation(type, 0, type, 0, type,
                0, type, 1.0f);
        an.setDuration(TRANSLATE_DURATION);
        an.setFillAfter(true);
        return an;
    }

    /**
     * Fades out over 300 ms and stays transparent until the view is removed.
     */
    private Animation createAlphaOutAnimation() {
        AlphaAnimation an = new AlphaAnimation(1.0f, 0.0f);
        an.setDuration(ALPHA_DURATION);
        an.setFillAfter(true);
        return an;
    }

    public void setActionListener(ActionListener listener) {
        this.mListener = listener;
    }

}
