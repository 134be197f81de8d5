package cn.briveto.fun.base.roboguice;

import roboguice.fragment.RoboFragment;

/**
 * support-v4 Fragment with RoboGuice injection (members in onCreate, views in onViewCreated).
 */
public abstract class FunRoboFragment extends RoboFragment {
}
