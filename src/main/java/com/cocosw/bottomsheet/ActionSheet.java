/*
 * Bottom menu built as a fragment with no container. The Builder puts the cancel title, the other
 * titles and the outside-tap flag in the argument bundle and adds the fragment by tag.
 * onCreateView builds the view and attaches it to the activity's decor view. Clicks are told apart
 * by view tag, and onDestroyView detaches the view and tells the listener whether the dismissal
 * was a cancel.
 */
package com.cocosw.bottomsheet;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.briveto.fun.R;

/**
 * 从底部弹出的选择菜单,颜色取自当前主题中的ActionSheetStyleIOS7
 */
public class ActionSheet extends Fragment implements View.OnClickListener {
    /**
     * Negative tags keep the backdrop and the cancel button apart from the option indexes, which
     * start at 0.
     */
    private static final int TAG_OUTSIDE = -2;
    private static final int TAG_CANCEL = -1;

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private ActionSheetListener mListener;
    private View mView;
    private boolean mDismissed;
    /**
     * Starts true, so a dismissal made through dismiss() alone reports a cancel; onClick
     * overwrites it.
     */
    private boolean mCancel = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        Bundle args = getArguments();
        float d = getResources().getDisplayMetrics().density;
        // Each colour read has a fallback that is used when the theme does not set that attribute.
        TypedArray a = context.obtainStyledAttributes(R.styleable.ActionSheet);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(a.getColor(R.styleable.ActionSheet_actionSheetBackground, 0x88000000));
        // The backdrop is clickable, so taps outside the panel reach onClick with TAG_OUTSIDE.
        root.setTag(TAG_OUTSIDE);
        root.setOnClickListener(this);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (8 * d);
        panel.setPadding(pad, pad, pad, pad);
        String[] titles = args.getStringArray("others");
        // The loop runs one step past the titles to add the cancel button last, so two titles give
        // tags 0, 1 and -1. The Builder must have set the titles.
        for (int i = 0; i <= titles.length; i++) {
            boolean cancel = i == titles.length;
            Button button = new Button(context);
            button.setText(cancel ? args.getString("cancel") : titles[i]);
            button.setTextColor(a.getColor(cancel ? R.styleable.ActionSheet_actionSheetCancelTextColor
                    : R.styleable.ActionSheet_actionSheetTextColor, 0xFF007AFF));
            button.setBackgroundColor(a.getColor(cancel ? R.styleable.ActionSheet_actionSheetCancelColor
                    : R.styleable.ActionSheet_actionSheetButtonColor, 0xFFFFFFFF));
            button.setTag(cancel ? TAG_CANCEL : i);
            button.setOnClickListener(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * d));
            // Options sit 1 pixel apart, and the cancel button sits 8 dp below them.
            lp.topMargin = cancel ? pad : 1;
            panel.addView(button, lp);
        }
        a.recycle();
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        ((ViewGroup) getActivity().getWindow().getDecorView()).addView(root);
        // Kept so that onDestroyView can remove the root from the decor view, where it was added
        // by hand.
        mView = root;
        return root;
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        // Backdrop taps are ignored unless outside cancel was enabled; Bundle.getBoolean gives
        // false when the flag was never set.
        if (index == TAG_OUTSIDE && !getArguments().getBoolean("outside")) {
            return;
        }
        if (index >= 0 && mListener != null) {
            mListener.onOtherButtonClick(this, index);
        }
        // Option clicks dismiss with isCancel false, while the cancel button and the backdrop
        // dismiss with true.
        mCancel = index < 0;
        dismiss();
    }

    public void dismiss() {
        // Repeated calls, such as from a double tap, remove the fragment only once.
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        // Allowing state loss stops a dismiss made after the activity saved its state from
        // throwing.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        ((ViewGroup) mView.getParent()).removeView(mView);
        super.onDestroyView();
        // Also set here, so a dismiss() after any other removal does nothing.
        mDismissed = true;
        if (mListener != null) {
            mListener.onDismiss(this, mCancel);
        }
    }

    public static class Builder {
        private final FragmentManager mFragmentManager;
        private final Bundle mArgs = new Bundle();
        private ActionSheetListener mListener;

        private Builder(FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            mArgs.putString("cancel", title);
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            mArgs.putStringArray("others", titles);
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mArgs.putBoolean("outside", cancelable);
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet();
            sheet.setArguments(mArgs);
            sheet.mListener = mListener;
            // The commit runs later, so the returned sheet has no view until the transaction
            // executes.
            mFragmentManager.beginTransaction().add(sheet, "actionSheet").commitAllowingStateLoss();
            return sheet;
        }
    }
}
