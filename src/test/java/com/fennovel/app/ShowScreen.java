/*
 * Resolves the manifest's MAIN/LAUNCHER activity as a home screen would, starts it under
 * Robolectric, and prints the visible view tree of the screen that ends up in front. After each
 * start, the main looper is drained. While the current activity is finishing and has started
 * another, that one replaces it, so screens that redirect at once are followed through. dump then
 * prints the tree depth first, one line per view.
 */
package com.fennovel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test (its name does not match surefire's includes): starts the app's launcher activity
 * the way the launcher would and prints what is on screen. Run through {@link Launch}.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowScreen {

    @Test
    public void show() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // With several matches, the first one is used.
        if (found.isEmpty()) {
            throw new AssertionError("no launcher activity in the manifest");
        }
        String name = found.get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // The explicit component makes the launch intent name the activity that was resolved.
        launcher.setClassName(app.getPackageName(), name);

        Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
        // Runs the tasks posted during setup, so an activity that finishes itself from one of them
        // is already finishing when the loop checks.
        shadowOf(Looper.getMainLooper()).idle();
        // the screen the user sees: follow the activities the app starts in place of the one that finished
        Intent next;
        while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
            name = next.getComponent().getClassName();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextCls = (Class<? extends Activity>) Class.forName(name);
            activity = Robolectric.buildActivity(nextCls, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("=== " + app.getPackageManager().getApplicationLabel(app.getApplicationInfo())
                + " / " + name + " (application " + app.getClass().getName() + ")");
        dump(activity.getResources(), activity.getWindow().getDecorView(), "");
    }

    private static void dump(Resources res, View v, String indent) {
        // Invisible and gone views are skipped together with all their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                String pkg = res.getResourcePackageName(v.getId());
                // Framework ids print as @android:id/name and app ids as @id/name. An id with no
                // resource entry, such as one set in code, falls back to # and its hex value.
                id = " @" + ("android".equals(pkg) ? "android:" : "") + "id/" + res.getResourceEntryName(v.getId());
            } catch (Resources.NotFoundException e) {
                id = " #" + Integer.toHexString(v.getId());
            }
        }
        if (v instanceof TextView) {
            System.out.println(indent + v.getClass().getSimpleName() + id + ": \"" + ((TextView) v).getText() + "\"");
        } else {
            System.out.println(indent + v.getClass().getSimpleName() + id);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Each level of nesting adds two spaces.
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(res, g.getChildAt(i), indent + "  ");
            }
        }
    }
}
