package com.norvaro.standin;

import static com.norvaro.standin.TestCloud.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvaro.activity.LoadingActivity;
import com.norvaro.car.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Opens screens as Android would and follows the app from one screen to the next. */
public class Screens {
    /**
     * Every screen opened is kept so that closeAll can take it through the rest of its lifecycle.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    public <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        // Permissions are answered before idling, so work waiting on the grant runs in the same
        // 100 ms.
        TestCloud.allowRequestedPermissions(controller.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return controller.get();
    }

    /** The activity the given one started, once it did (10 s at most), opened as Android would. */
    public Activity follow(Activity from) {
        // Peek leaves the start queued while waiting. Get then takes it off, so the next follow
        // sees the next start.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return openStarted(shadowOf(from).getNextStartedActivity());
    }

    /** The activity the app started from outside a screen (a receiver, a service), opened as Android would. */
    public Activity followApp(Application app) {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return openStarted(shadowOf(app).getNextStartedActivity());
    }

    private Activity openStarted(Intent next) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return open(screen, next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app starts again, the user logs in on the login screen, and the main screen opens. */
    public Activity mainScreenAfterLogin(Application app, String mobile, String password) {
        // Runs the app's start-up again, as a new process would.
        app.onCreate();
        Activity login = follow(open(LoadingActivity.class, new Intent(Intent.ACTION_MAIN)));
        ((EditText) login.findViewById(R.id.editText_login_id)).setText(mobile);
        ((EditText) login.findViewById(R.id.editText_login_pas)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        return follow(login);
    }

    /** Screens are left as a person leaves them, so no late reply reaches them. */
    public void closeAll() {
        for (ActivityController<? extends Activity> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    /** A view of the row of the car with this name, once the list shows it. */
    public static View row(RecyclerView list, String name, int id) {
        // A one-element array, because the lambda cannot assign a local variable.
        View[] found = new View[1];
        waitFor(() -> (found[0] = findRow(list, name)) != null);
        // waitFor does not fail on its own, so a row that never appears is reported here.
        if (found[0] == null) throw new AssertionError("no row for " + name);
        return found[0].findViewById(id);
    }

    private static View findRow(RecyclerView list, String name) {
        // the list is laid out at the screen's size, the most a list on it can have
        int width = list.getResources().getDisplayMetrics().widthPixels;
        int height = list.getResources().getDisplayMetrics().heightPixels;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling and then laying out at full size makes the list bind row i;
            // findViewByPosition finds only rows that are laid out.
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, width, height);
            View row = list.getLayoutManager().findViewByPosition(i);
            // A prefix match, so the row may show more after the name.
            if (row != null && ((TextView) row.findViewById(R.id.tv_car_name)).getText().toString().startsWith(name)) {
                return row;
            }
        }
        return null;
    }
}
