// Stand-in for IdealRecorder (tech.oom.idealrecorder), which no registry serves. The app only
// initialises it; its recording goes through the app's own AudioRecord code.
package tech.oom.idealrecorder;

import android.content.Context;

public final class IdealRecorder {

    private static final IdealRecorder INSTANCE = new IdealRecorder();

    private Context context;

    private IdealRecorder() {
    }

    public static IdealRecorder getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
