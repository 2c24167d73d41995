/*
 * Drives the app under Robolectric as a user would and checks the shipped drug list and the
 * database upgrade. Screens are reached only through intents the app starts: launch builds main,
 * and next builds whatever the previous screen queued, so each step must follow an action that
 * starts something. Other helpers find views by shown text, wait for list filters, feed options
 * menus and read or write the SQLite file, one connection per call; ScreensTest uses them all.
 */
package info.syvoro.lekarstvo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The names main lists after a fresh install, in its order; whole lists are compared against
     * this, so data and order must agree.
     */
    static final List<String> NAMES = Arrays.asList("Нурофен", "Ибупрофен", "МИГ 400", "Ибупрофен-Акрихин",
            "Парацетамол", "Панадол", "Аспирин", "Амоксициллин", "Флемоксин Солютаб", "Но-шпа", "Лоратадин",
            "Сбор успокоительный");

    /** main as the launcher starts it: action MAIN, no extras. */
    static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), main.class);
        return Robolectric.buildActivity(main.class, intent).setup().get();
    }

    /** Starts what 'from' started last, as the system would. */
    static Activity next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent, so a second next for the same start fails
        // here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        // setup runs create, start and resume with that intent, so the screen reads its extras as
        // it would on a device.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static void click(Activity a, String text) {
        click(a.getWindow().getDecorView(), text);
    }

    /** Presses the view showing this text. */
    static void click(View screen, String text) {
        // If no view shows the text, find returns null and this line throws. Idling the main
        // looper runs what the click posted before the test checks.
        find(screen, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.editText)).setText(text);
    }

    /** Waits for the list's filter, which runs on its own thread, to show these rows. */
    static void awaitRows(Activity a, int listId, String... expected) throws InterruptedException {
        List<String> want = Arrays.asList(expected);
        // Up to 500 polls of 10 ms, about five seconds; each idles the looper so results the
        // filter posts to the main thread reach the adapter.
        for (int i = 0; i < 500 && !want.equals(rows(a, listId)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(want, rows(a, listId));
    }

    static void tap(Activity a, int listId, String row) {
        ListView list = a.findViewById(listId);
        int i = rows(list).indexOf(row);
        assertTrue(row, i >= 0);
        // The row id passed is just the position, so handlers that read the id get the position.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Back key, then the screen it started. */
    static Activity back(Activity a) throws Exception {
        // Only key-down is sent; the screens answer Back by starting another screen, which next
        // then requires.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return next(a);
    }

    /** Picks the item in the screen's options menu, then returns the screen it started. */
    static Activity via(Activity a, int itemId) throws Exception {
        select(a, itemId);
        return next(a);
    }

    /** Picks the item if the screen's options menu holds it. */
    static boolean select(Activity a, int itemId) {
        // The screen's own onCreateOptionsMenu fills this menu, so only items that screen declares
        // can be found.
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(itemId);
        if (item != null) a.onOptionsItemSelected(item);
        return item != null;
    }

    static Activity card(Activity main, String name) throws Exception {
        tap(main, R.id.listView, name);
        return next(main);
    }

    /** The text of the ACTION_SEND text/plain inside the chooser that a started. */
    static String shared(Activity a) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " text/plain", send.getAction() + " " + send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    static List<String> rows(Activity a, int listId) {
        return rows((ListView) a.findViewById(listId));
    }

    static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) rows.add((String) adapter.getItem(i));
        return rows;
    }

    /** A fresh install: main hands on to the rules, which are accepted; returns the main that follows. */
    static Activity accepted() throws Exception {
        // On a fresh install main finishes and starts pravilo; accepting starts main anew, and
        // that instance shows the list.
        Activity pravilo = next(launch());
        click(pravilo, "Принимаю");
        return next(pravilo);
    }

    @Test
    public void mainListsTheShippedDrugs() throws Exception {
        assertEquals(NAMES, rows(accepted(), R.id.listView));
    }

    static SQLiteDatabase db() {
        // Opens the app's database file by the name it has, read-write.
        return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("lekar.sqlitelekar.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    static String query(String sql) {
        SQLiteDatabase db = db();
        Cursor c = db.rawQuery(sql, null);
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) rows.add(c.getString(0));
        c.close();
        db.close();
        // Keeps only each row's first column, joined by commas, so tests concatenate fields in SQL
        // to compare whole rows; no rows give an empty string.
        return String.join(",", rows);
    }

    static void exec(String sql, Object... args) {
        SQLiteDatabase db = db();
        db.execSQL(sql, args);
        db.close();
    }

    @Test
    public void versionRiseReplacesTheFileKeepingFavouritesAndRating() throws Exception {
        accepted();
        exec("UPDATE lekarstvo SET isbran = 1 WHERE namerus IN (?, ?)", "Нурофен", "Но-шпа");
        exec("UPDATE user SET ozenka = ?, kolvo = ?", 1, 7);
        exec("UPDATE lekarstvo SET namerus = ? WHERE namerus = ?", "Старое", "Аспирин");
        // A user_version of 14 makes the next launch treat the file as older than the shipped one;
        // the renamed Аспирин shows whether it was replaced.
        exec("PRAGMA user_version = 14");
        Activity main = launch();
        assertFalse(main.isFinishing());
        assertEquals(NAMES, rows(main, R.id.listView));
        assertEquals("Нурофен,Но-шпа", query("SELECT namerus FROM lekarstvo WHERE isbran = 1"));
        // Старое is gone, so the file was replaced, yet favourites and ozenka came through; kolvo
        // rose from 7 to 8 because that launch counted one start.
        assertEquals("1,1,0,8", query("SELECT ozenka || ',' || da || ',' || net || ',' || kolvo FROM user"));
        assertEquals("15", query("PRAGMA user_version"));
    }
}
