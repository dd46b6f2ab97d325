/*
 * Robolectric helpers for the UI tests. They start MainActivity through the package's launch
 * intent, select a category and build one list row, tap views and read the intent they started,
 * drive popup menus, and collect visible text in tree order.
 */
package lorvivio.learngerman;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/** Shared steps of the tests: the app started as the launcher starts it, and a user's taps. */
final class AppTestSupport {
    private AppTestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static MainActivity startApp() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // setup() moves the activity through create, start, resume and visible, as on a device.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Chooses the category in the app's spinner and returns the list row at the position. */
    static View row(MainActivity activity, String category, int position) {
        Spinner categories = activity.findViewById(R.id.categoriesSpinner);
        categories.setSelection(WordRepository.getInstance(activity).getCategories().indexOf(category));
        // The spinner's selection callback is posted, so the main looper must run before the list
        // gets the new adapter.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.wordsListView);
        // A negative position counts from the end: -1 is the last row.
        int index = position < 0 ? list.getAdapter().getCount() + position : position;
        // Builds a fresh row view from the adapter rather than finding one on screen.
        return list.getAdapter().getView(index, null, list);
    }

    /** Taps the view and returns the activity that the tap started. */
    static Intent tapAndGetStarted(Activity activity, View view) {
        view.performClick();
        // Returns null when the tap started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps a "more" button and chooses the item of the popup menu that it opens. */
    static PopupMenu chooseMenuItem(View moreButton, int itemId) {
        moreButton.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Clicks only a visible item; a hidden item leaves the menu untouched, and tests can check
        // that on the returned popup.
        if (popup.getMenu().findItem(itemId).isVisible()) {
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        }
        return popup;
    }

    /** The texts of the visible text views under the view. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view hides its whole subtree, so nothing under it is collected.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first with each parent before its children, so get(0) is the first visible
            // text in layout order.
            for (int i = 0; i < group.getChildCount(); i++) texts.addAll(texts(group.getChildAt(i)));
        }
        return texts;
    }
}
