/*
 * Launches two activities under Robolectric and prints each one's view tree as an indented
 * outline; the test asserts nothing, so its output is the printed text. show drains the main
 * looper before dumping, and print walks the hierarchy depth-first.
 */
package com.sf.flat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ga.flat.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches MainActivity as the launcher does, then TestActivity, on Robolectric, and
 * prints what each screen shows. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.sf.fkyx");
        show(Robolectric.buildActivity(MainActivity.class, launcher).setup().get());
        show(Robolectric.buildActivity(TestActivity.class).setup().get());
    }

    private static void show(Activity activity) {
        // Runs tasks already posted to the main thread, so views that those tasks add or change
        // appear in the dump.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
        print(activity.findViewById(android.R.id.content), "  ");
    }

    /**
     * Each nesting level adds two spaces: a child of the content view prints with four.
     */
    private static void print(View view, String indent) {
        String line = indent + view.getClass().getSimpleName();
        // Views without an id (View.NO_ID is -1) print no resource name.
        if (view.getId() > 0) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof WebView) {
            // The shadow records the requested URL; nothing is fetched or rendered.
            line += " loading " + shadowOf((WebView) view).getLastLoadedUrl();
        }
        System.out.println(line);
        // For a view that is not a group the condition fails at once, so leaves end the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
