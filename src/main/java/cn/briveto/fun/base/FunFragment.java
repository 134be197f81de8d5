/*
 * Fragment base that adds nothing to FunRoboFragment; its onActivityCreated only calls the
 * superclass version.
 */
package cn.briveto.fun.base;

import android.os.Bundle;

import cn.briveto.fun.base.roboguice.FunRoboFragment;

public class FunFragment extends FunRoboFragment {




    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }
}
