/*
 * Walks each screen through the AppTest helpers, checking what lists, cards, dialogs, menu items
 * and buttons start and what they write to the database. Tests start with accepted(), or launch
 * main after an earlier step accepted the rules, because otherwise main hands straight to the
 * rules screen. The navigation checks at the end build a fresh screen for every action through
 * screen() and classify the result with went(), so one action's finish or start cannot leak into
 * the next.
 */
package info.syvoro.lekarstvo;

import static info.syvoro.lekarstvo.AppTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Each screen's jobs, run from main as the launcher starts it, moving by the intents the app sends. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void rulesMustBeAcceptedBeforeTheListShows() throws Exception {
        Activity main = launch();
        // Until the rules are accepted, main finishes at once and starts pravilo instead of
        // showing the list.
        assertTrue(main.isFinishing());
        Activity rules = next(main);
        assertTrue(rules instanceof pravilo);
        click(rules, "Не принимаю");
        assertTrue(rules.isFinishing());
        // Declining finishes the rules screen without starting anything and stores da 0, net 1 and
        // one counted start.
        assertNull(shadowOf(rules).getNextStartedActivity());
        assertEquals("0,1,0", query("SELECT da || ',' || net || ',' || kolvo FROM user"));
        // A user who keeps declining is neither counted nor asked for a rating.
        exec("UPDATE user SET kolvo = ?", 30);
        rules = next(launch());
        // Null means no dialog has been shown anywhere in this test so far.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("30", query("SELECT kolvo FROM user"));
        click(rules, "Принимаю");
        // Accepting flips the flags to da 1, net 0; after that main stays up on launch and starts
        // nothing.
        assertEquals("1,0", query("SELECT da || ',' || net FROM user"));
        assertEquals(NAMES, rows(next(rules), R.id.listView));
        main = launch();
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void listFiltersAsYouTypeAndKeepsTheTextAcrossTheCard() throws Exception {
        Activity main = accepted();
        // The filter ignores case: lowercase ибу finds both names beginning with Ибу, and not МИГ
        // 400.
        type(main, "ибу");
        awaitRows(main, R.id.listView, "Ибупрофен", "Ибупрофен-Акрихин");
        type(main, "Нур");
        awaitRows(main, R.id.listView, "Нурофен");
        tap(main, R.id.listView, "Нурофен");
        // peek leaves the intent queued for next(main) below. The card receives the drug, main as
        // its origin and the typed text, which it passes back on Back so main restores the field
        // and its filtered rows.
        Intent toCard = shadowOf(main).peekNextStartedActivity();
        assertEquals("Нурофен main Нур", toCard.getStringExtra("product_name") + " "
                + toCard.getStringExtra("otkuda") + " " + toCard.getStringExtra("text_edit"));
        main = back(next(main));
        assertEquals("Нур", text(main, R.id.editText));
        awaitRows(main, R.id.listView, "Нурофен");
    }

    @Test
    public void startsAreCountedAndTheRatingIsAskedOnceAfterTwenty() throws Exception {
        accepted();
        // The start on which the rules were accepted already counts as one.
        assertEquals("1", query("SELECT kolvo FROM user"));
        exec("UPDATE user SET kolvo = ?", 20);
        // With kolvo at 20 this launch counts 21 and asks nothing; the next counts 22 and shows
        // the rating dialog.
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Activity main = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Оцените приложение:", shadowOf(dialog).getTitle());
        // Item 2 opens the app's store page through a market link and stores ozenka 1, after which
        // the following launch counts 23 but shows no new dialog.
        shadowOf(dialog).clickOnItem(2);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).peekNextStartedActivity().getAction());
        assertEquals(Uri.parse("market://details?id=info.syvoro.lekarstvo"),
                shadowOf(main).getNextStartedActivity().getData());
        assertEquals("1,22", query("SELECT ozenka || ',' || kolvo FROM user"));
        launch();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("23", query("SELECT kolvo FROM user"));
        // With no app for store links the grade is still kept and main stays up.
        exec("UPDATE user SET ozenka = ?", 0);
        // checkActivities(true) makes startActivity fail for an intent no installed activity
        // resolves, so the market link from item 0 cannot open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main = launch();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Item 0 stores the same 1 in ozenka as item 2 did.
        assertEquals("1", query("SELECT ozenka FROM user"));
        assertFalse(main.isFinishing());
    }

    /**
     * Enabled states of the favourites, analogs and substance search buttons, in that order, as
     * true or false.
     */
    static String buttons(Activity card) {
        return card.findViewById(R.id.button).isEnabled() + "," + card.findViewById(R.id.button2).isEnabled()
                + "," + card.findViewById(R.id.imageButton).isEnabled();
    }

    @Test
    public void cardShowsTheDrugAndOffersOnlyWhatApplies() throws Exception {
        Activity card = card(accepted(), "Нурофен");
        assertEquals(Arrays.asList("Нурофен", "Ибупрофен (Ibuprofen)", "НПВС",
                "M54.5 Боль внизу спины\nR51 Головная боль\nR50.9 Лихорадка неуточненная", "от 120 руб."),
                Arrays.asList(text(card, R.id.textView), text(card, R.id.textView3), text(card, R.id.textView5),
                        text(card, R.id.textView8), text(card, R.id.textView10)));
        // The composition goes into the WebView as HTML through loadDataWithBaseURL, so the
        // shadow's last call holds the exact markup.
        assertEquals("<p><b>Таблетки</b>: ибупрофен 200 мг</p>",
                shadowOf((WebView) card.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
        assertEquals("true,true,true", buttons(card));
        // The only drug with its substance has no analogs; a drug with no substance has no search either.
        assertEquals("true,false,true", buttons(card(launch(), "Лоратадин")));
        assertEquals("true,false,false", buttons(card(launch(), "Сбор успокоительный")));
    }

    @Test
    public void addingToFavouritesMarksTheDrugAndTurnsTheButtonOff() throws Exception {
        Activity card = card(accepted(), "Но-шпа");
        click(card, "В избранное");
        assertFalse(card.findViewById(R.id.button).isEnabled());
        assertEquals("Но-шпа", query("SELECT namerus FROM lekarstvo WHERE isbran = 1"));
        // The second false is analogs: Но-шпа is the only drug with its substance.
        assertEquals("false,false,true", buttons(card(launch(), "Но-шпа")));
    }

    @Test
    public void favouritesAreListedRemovedAndOpened() throws Exception {
        Activity main = accepted();
        // Favourites are marked straight in the table; the screen lists them in the same order as
        // NAMES.
        exec("UPDATE lekarstvo SET isbran = 1 WHERE namerus IN (?, ?)", "Нурофен", "Но-шпа");
        Activity favourites = via(main, R.id.action_but_isbran);
        assertEquals(Arrays.asList("Нурофен", "Но-шпа"), rows(favourites, R.id.listView3));
        tap(favourites, R.id.listView3, "Нурофен");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Что делать?", shadowOf(dialog).getTitle());
        click(dialog.getWindow().getDecorView(), "удалить");
        // Removing restarts the favourites screen, so the shorter list is read from the new
        // instance.
        favourites = next(favourites);
        assertEquals(Arrays.asList("Но-шпа"), rows(favourites, R.id.listView3));
        tap(favourites, R.id.listView3, "Но-шпа");
        click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "открыть");
        Activity card = next(favourites);
        assertEquals("Но-шпа", text(card, R.id.textView));
        // Back from a card opened here leads to favourites, and Back from favourites to main.
        favourites = back(card);
        assertTrue(favourites instanceof isbran);
        assertTrue(back(favourites) instanceof main);
    }

    @Test
    public void analogsShareTheSubstanceAndLeadToTheirCards() throws Exception {
        Activity card = card(accepted(), "Нурофен");
        click(card, "Аналоги");
        Activity analogs = next(card);
        // A row is the name, then ' - ' and the price when one is stored, or the bare name as for
        // МИГ 400; the card's own drug is listed too.
        assertEquals(Arrays.asList("Нурофен - от 120 руб.", "Ибупрофен - от 40 руб.", "МИГ 400"),
                rows(analogs, R.id.listView2));
        tap(analogs, R.id.listView2, "МИГ 400");
        card = next(analogs);
        assertEquals("МИГ 400", text(card, R.id.textView));
        click(card, "Аналоги");
        // Back from the analogs of the МИГ 400 card returns to that card, not the first one; the
        // Назад button below does the same.
        assertEquals("МИГ 400", text(back(next(card)), R.id.textView));
        click(card, "Аналоги");
        analogs = next(card);
        click(analogs, "Назад");
        assertEquals("МИГ 400", text(next(analogs), R.id.textView));
    }

    @Test
    public void substanceSearchFiltersOpensCardsAndGoesBack() throws Exception {
        Activity main = accepted();
        click(main, "Поиск по веществу");
        Activity search = next(main);
        // Eleven rows for twelve drugs, since Сбор успокоительный has no substance. Each row is
        // the substance, two spaces and the name in brackets.
        assertEquals(11, rows(search, R.id.listView).size());
        assertEquals("Ибупрофен  (Нурофен)", rows(search, R.id.listView).get(0));
        type(search, "пара");
        awaitRows(search, R.id.listView, "Парацетамол  (Парацетамол)", "Парацетамол  (Панадол)");
        tap(search, R.id.listView, "Парацетамол  (Панадол)");
        // The card is told it came from poisk_2, so its Back returns to the search with the filter
        // text still applied.
        assertEquals("poisk_2", shadowOf(search).peekNextStartedActivity().getStringExtra("otkuda"));
        Activity card = next(search);
        assertEquals("Панадол", text(card, R.id.textView));
        search = back(card);
        awaitRows(search, R.id.listView, "Парацетамол  (Парацетамол)", "Парацетамол  (Панадол)");
        assertTrue(back(search) instanceof main);
        // From a card, the search opens on its substance and Back returns to that card.
        card = card(launch(), "Амоксициллин");
        card.findViewById(R.id.imageButton).performClick();
        search = next(card);
        // The search opens with the card's substance and a trailing space already typed, and its
        // rows are filtered by that.
        assertEquals("Амоксициллин ", text(search, R.id.editText));
        awaitRows(search, R.id.listView, "Амоксициллин  (Амоксициллин)", "Амоксициллин  (Флемоксин Солютаб)");
        assertEquals("Амоксициллин", text(back(search), R.id.textView));
    }

    @Test
    public void diseaseSearchListsTheDrugsForTheCodeAndGoesBackStepByStep() throws Exception {
        Activity mkb = via(accepted(), R.id.action_but_poisk_mkb);
        // Eight disease codes; r5 matches R51 and R50.9 whatever the case, but not M54.5.
        assertEquals(8, rows(mkb, R.id.listView).size());
        type(mkb, "r5");
        awaitRows(mkb, R.id.listView, "R51 Головная боль", "R50.9 Лихорадка неуточненная");
        tap(mkb, R.id.listView, "R51 Головная боль");
        Activity drugs = next(mkb);
        List<String> headache = Arrays.asList("Нурофен (Ибупрофен)", "Ибупрофен (Ибупрофен)", "МИГ 400 (Ибупрофен)",
                "Ибупрофен-Акрихин (Ибупрофен)", "Парацетамол (Парацетамол)", "Аспирин (Ацетилсалициловая кислота)");
        assertEquals(headache, rows(drugs, R.id.listView));
        type(drugs, "асп");
        awaitRows(drugs, R.id.listView, "Аспирин (Ацетилсалициловая кислота)");
        tap(drugs, R.id.listView, "Аспирин (Ацетилсалициловая кислота)");
        Activity card = next(drugs);
        assertEquals("Аспирин", text(card, R.id.textView));
        drugs = back(card);
        // Back from the card rebuilds the drug list for the code without the typed filter.
        assertEquals(headache, rows(drugs, R.id.listView));
        mkb = back(drugs);
        assertTrue(mkb instanceof poisk_mkb);
        // A substance that is all in brackets leaves nothing to show for that drug.
        exec("UPDATE lekarstvo SET desvesh = ? WHERE namerus = ?", "(Acetylsalicylic acid)", "Аспирин");
        tap(mkb, R.id.listView, "R51 Головная боль");
        // Аспирин was the last row, so the first five are all that remain.
        assertEquals(headache.subList(0, 5), rows(next(mkb), R.id.listView));
        assertTrue(back(mkb) instanceof main);
    }

    @Test
    public void sharingSendsTheAppOrTheCard() throws Exception {
        Activity card = card(accepted(), "Нурофен");
        String app = card.getString(R.string.text_pril);
        click(card, "Поделиться описанием");
        // Name, substance, group and price follow each other under headings, then the text_pril
        // app text; the substance keeps a trailing space.
        assertEquals("Название лекарства: \nНурофен\n\nДействующее вещество: \nИбупрофен \n\nФармгруппа: \nНПВС\n\n"
                + "Стоимость: \nот 120 руб.\n\n" + app, shared(card));
        card = card(launch(), "Сбор успокоительный");
        click(card, "Поделиться описанием");
        // A field the drug lacks is left out with its heading: this drug has no substance and no
        // price.
        assertEquals("Название лекарства: \nСбор успокоительный\n\nФармгруппа: \nСедативные средства\n\n" + app,
                shared(card));
        click(card, "Поделиться приложением");
        assertEquals(app, shared(card));
    }

    /**
     * The seven options-menu ids, in the order menu() reports them; one a screen does not declare
     * is reported as '-'.
     */
    static final int[] ITEMS = {R.id.action_but_main, R.id.action_but_poisk, R.id.action_but_poisk_mkb,
            R.id.action_but_isbran, R.id.action_but_reklama, R.id.action_but_podelit_pril, R.id.action_but_exit};

    /** A fresh instance of the screen, reached from main as a user reaches it. */
    static Activity screen(String name) throws Exception {
        Activity main = launch();
        switch (name) {
            case "main":
                return main;
            case "isbran":
                return via(main, R.id.action_but_isbran);
            case "poisk_2":
                click(main, "Поиск по веществу");
                return next(main);
            case "poisk_mkb":
                return via(main, R.id.action_but_poisk_mkb);
            case "lekar_mkb":
                Activity mkb = via(main, R.id.action_but_poisk_mkb);
                tap(mkb, R.id.listView, "R51 Головная боль");
                return next(mkb);
        }
        Activity card = card(main, "Нурофен");
        if (name.equals("lekar")) return card;
        click(card, "Аналоги");
        return next(card);
    }

    /** Where the screen went after an action: the started screen (and, for the substance search, where its Back goes), share, exit or none. */
    static String went(Activity a) throws Exception {
        // Peeks first so next can still take the intent; with nothing started the result is exit
        // if the screen is finishing, none otherwise.
        Intent started = shadowOf(a).peekNextStartedActivity();
        if (started == null) return a.isFinishing() ? "exit" : "none";
        if (Intent.ACTION_CHOOSER.equals(started.getAction())) {
            // A chooser counts as share only when it carries the app text; any other text gives ?.
            return shared(a).equals(a.getString(R.string.text_pril)) ? "share" : "?";
        }
        Activity to = next(a);
        String name = to.getClass().getSimpleName();
        if (to instanceof reklama) assertNotNull(to.findViewById(R.id.adView));
        // For poisk_2 its Back target is appended, for example poisk_2>main.
        return to instanceof poisk_2 ? name + ">" + back(to).getClass().getSimpleName() : name;
    }

    static String menu(String screen) throws Exception {
        List<String> went = new ArrayList<>();
        for (int item : ITEMS) {
            // A fresh screen per item, because an item may finish the screen or start another.
            Activity a = screen(screen);
            went.add(select(a, item) ? went(a) : "-");
        }
        return String.join(",", went);
    }

    static String buttons(String screen, String... texts) throws Exception {
        List<String> went = new ArrayList<>();
        for (String text : texts) {
            Activity a = screen(screen);
            click(a, text);
            went.add(went(a));
        }
        return String.join(",", went);
    }

    @Test
    public void menusAndButtonsGoWhereTheirHandlersSay() throws Exception {
        accepted();
        // main offers no item for itself and isbran none for favourites, shown as '-'; every other
        // item reaches the same screen from each menu.
        assertEquals("-,poisk_2>main,poisk_mkb,isbran,reklama,share,exit", menu("main"));
        assertEquals("main,poisk_2>main,poisk_mkb,isbran,reklama,share,exit", menu("lekar"));
        assertEquals("main,poisk_2>main,poisk_mkb,isbran,reklama,share,exit", menu("analog"));
        assertEquals("main,poisk_2>main,poisk_mkb,-,reklama,share,exit", menu("isbran"));
        assertEquals("poisk_2>main,exit", buttons("main", "Поиск по веществу", "Выход"));
        assertEquals("share,exit", buttons("lekar", "Поделиться приложением", "Выход"));
        assertEquals("lekar,exit", buttons("analog", "Назад", "Выход"));
        assertEquals("main,exit", buttons("isbran", "Назад", "Выход"));
        assertEquals("main,exit", buttons("poisk_2", "Назад", "Выход"));
        assertEquals("main,exit", buttons("poisk_mkb", "Назад", "Выход"));
        // Назад on the drug list for a code returns to the disease search rather than main.
        assertEquals("poisk_mkb,exit", buttons("lekar_mkb", "Назад", "Выход"));
        // Keys other than Back, such as volume, are left to the system.
        for (String name : new String[] {"lekar", "isbran"}) {
            Activity a = screen(name);
            assertFalse(name, a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
            // went gives none: the key neither starts a screen nor finishes this one.
            assertEquals("none", went(a));
        }
    }
}
