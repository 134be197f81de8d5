package cn.briveto.fun.ui;

import cn.briveto.fun.core.BaseActivity;

/**
 * 裁剪界面的基类
 */
public abstract class MonitoredActivity extends BaseActivity {
}
