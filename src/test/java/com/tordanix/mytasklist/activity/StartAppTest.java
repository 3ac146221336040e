/*
 * One test that launches MainActivity on a reset database, checks the first list's name and that
 * both add buttons show the platform's plus drawable, then saves the screen and its view tree as
 * files. With native graphics the decor view is drawn into a bitmap the size of its layout and
 * written as PNG. The tree is printed depth first, one view per line.
 */
package com.tordanix.mytasklist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tordanix.mytasklist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import unnamed.DatabaseHelper;

/**
 * Starts the app as its host would: launches MainActivity, and leaves the first screen in
 * target/start/screen.png and its view tree in target/start/views.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
    @Test
    public void mainActivityShowsListsCalendarAndTasks() throws Exception {
        DatabaseHelper.resetInstance();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the posted work before the views and the layout size are read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        assertNotNull(activity.fragment.taskAdapter);
        assertEquals("默认分类", activity.fragment.userLists.get(0).getListName());
        // The add buttons show a plus.
        for (int id : new int[]{R.id.fab_add_task, R.id.image_add_button}) {
            Drawable sign = ((ImageView) activity.findViewById(id)).getDrawable();
            // getCreatedFromResId reports the resource id the drawable was loaded from.
            assertEquals(android.R.drawable.ic_input_add, shadowOf(sign).getCreatedFromResId());
        }

        File out = new File("target/start");
        out.mkdirs();
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // In native graphics mode drawing fills real pixels, so the saved PNG shows the screen.
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintWriter views = new PrintWriter(new File(out, "views.txt"), "UTF-8")) {
            dump(root, "", views);
        }
    }

    /**
     * Prints the class name, then " #name" for a view with an id, the quoted text of a TextView,
     * and " (hidden)" when the view is not VISIBLE; children follow, indented two spaces deeper.
     */
    private static void dump(View view, String indent, PrintWriter out) {
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "";
        out.println(indent + view.getClass().getSimpleName() + id + text
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
