package info.syvoro.lekarstvo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on a fresh install with Robolectric as its host, as the launcher does, and prints
 * what the user then sees. With -Drules=accept it also presses "Принимаю" on the rules screen and
 * prints the screen that follows. Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Activity screen = AppTest.launch();
        if (screen instanceof main && screen.isFinishing()) screen = AppTest.next(screen);
        print(screen);
        if ("accept".equals(System.getProperty("rules")) && screen instanceof pravilo) {
            AppTest.click(screen, "Принимаю");
            print(AppTest.next(screen));
        }
    }

    static void print(Activity a) {
        System.out.println("=== " + a.getClass().getSimpleName() + ": " + a.getTitle());
        print(a.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof ListView) {
            for (String row : AppTest.rows((ListView) v)) System.out.println("  • " + row);
            return;
        }
        if (v instanceof EditText) {
            System.out.println("[ " + ((EditText) v).getHint() + ": " + ((EditText) v).getText() + " ]");
        } else if (v instanceof TextView && ((TextView) v).length() > 0) {
            System.out.println(v.isClickable() ? "[" + ((TextView) v).getText() + "]" : ((TextView) v).getText());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            print(((ViewGroup) v).getChildAt(i));
        }
    }
}
