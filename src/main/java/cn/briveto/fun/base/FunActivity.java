/*
 * Wires RoboGuice into the AppCompat activity lifecycle: non-view members are injected before
 * onCreate runs, view members whenever the content view changes, and the injector is torn down on
 * destroy. scopedObjects backs RoboGuice's context scope for this activity.
 */
package cn.briveto.fun.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.inject.Key;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.util.RoboContext;

/**
 * AppCompat Activity with RoboGuice injection (@Inject in onCreate, @InjectView after setContentView).
 */
public class FunActivity extends AppCompatActivity implements RoboContext {

    protected HashMap<Key<?>, Object> scopedObjects = new HashMap<Key<?>, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injecting before super.onCreate makes the fields usable during the superclass's creation
        // and in the subclass's own onCreate body.
        RoboGuice.getInjector(this).injectMembersWithoutViews(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs after each setContentView, once the views exist and can be found.
        RoboGuice.getInjector(this).injectViewMembers(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RoboGuice.destroyInjector(this);
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjects;
    }
}
