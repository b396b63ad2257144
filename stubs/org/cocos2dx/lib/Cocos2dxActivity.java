// Stand-in for the Cocos2d-x engine's Java activity: it keeps the running activity for
// getContext() and shows a plain FrameLayout where the engine's GL surface would be. Like the
// engine, it finishes a second instance that a launcher starts in a task that already runs.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isTaskRoot()) {
            finish();
            return;
        }
        sContext = this;
        setContentView(new FrameLayout(this));
    }
}
