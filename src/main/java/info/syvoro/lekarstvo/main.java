/*
 * Serves as the app's start screen. It reads flags and a launch counter from the user table, and
 * it sends the user to pravilo while DA is 0. It may ask for a rating, then counts this launch and
 * lists names from the product table with a live filter. A tap opens lekar for the chosen name,
 * and the menu opens the other search screens, isbran, reklama or a share chooser. Each database
 * step builds a fresh helper and closes it again, so no connection outlives the step. Each path to
 * another screen in this class finishes the activity, so coming back means a new onCreate that
 * rebuilds the list.
 */
package info.syvoro.lekarstvo;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import apk.tool.patcher.RemoveAds;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class main extends AppCompatActivity {

    public ProductDataBaseHelper ProductHelper;
    /**
     * Names shown in the list, in cursor order. The click handler searches this list for the
     * tapped text, so it must hold what the adapter was built from.
     */
    public ArrayList<String> namerusMassiv = new ArrayList<String>();

    public SQLiteDatabase myDataBase;
    public ArrayAdapter<String> adapter;
    public EditText Edtext;
    /**
     * Launch count read from the user table. onCreate and the rating dialog both store kolvo + 1
     * from it, so both writes give the same value.
     */
    public Integer kolvo = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final ListView listView = super.findViewById(R.id.listView);
        Edtext = super.findViewById(R.id.editText);
        setTitle(R.string.title_activity_main);

        AdView mAdView = findViewById(R.id.adView);

        AdRequest request = new AdRequest.Builder()
                .build();

        RemoveAds.Zero();

        ProductHelper = new ProductDataBaseHelper(this);
        myDataBase = ProductHelper.openDataBase();
        // The default of 2 means an empty user table skips the rules screen. With several rows,
        // the last row's DA wins.
        Integer da = 2;

        Cursor cursorUser = myDataBase.query(ProductHelper.TABLE_NAME_USER, new String[]{
                ProductHelper.DA}, null, null, null, null, null);

        while (cursorUser.moveToNext()) {
            da = cursorUser.getInt(cursorUser.getColumnIndex(ProductHelper.DA));

        }
        cursorUser.close();
        myDataBase.close();
        ProductHelper.close();

        // While the rules are not accepted, main only hands on to pravilo: this start is not
        // counted and nothing is loaded.
        if (da == 0) {
            Intent intent = new Intent(this, pravilo.class);
            startActivity(intent);
            finish();
            return;
        }

        //-------------------------------------------Оценка приложения-------------------------------------------------------------------------------

        ProductHelper = new ProductDataBaseHelper(this);
        myDataBase = ProductHelper.openDataBase();
        // The default of 2 keeps the rating prompt off when the user table has no rows.
        Integer ozenka = 2;

        Cursor cursorUserOzenka = myDataBase.query(ProductHelper.TABLE_NAME_USER, new String[]{
                ProductHelper.OZENKA, ProductHelper.KOLVO}, null, null, null, null, null);

        while (cursorUserOzenka.moveToNext()) {
            ozenka = cursorUserOzenka.getInt(cursorUserOzenka.getColumnIndex(ProductHelper.OZENKA));

            kolvo = cursorUserOzenka.getInt(cursorUserOzenka.getColumnIndex(ProductHelper.KOLVO));

        }
        cursorUserOzenka.close();
        myDataBase.close();
        ProductHelper.close();

        // Example: with OZENKA 0 and KOLVO 21 the dialog is shown. Showing it does not block, so
        // onCreate goes on counting and loading behind it.
        if (ozenka == 0 && kolvo > 20)

        {
            ozenka();
        }

       //  Счетчик количества вызовов приложения

        ProductHelper = new ProductDataBaseHelper(this);
        myDataBase = ProductHelper.openDataBase();

        ContentValues cv = new ContentValues();

        cv.put(ProductHelper.KOLVO, kolvo + 1);
        // Only the row with UID 1 is updated. If no such row exists, nothing is stored and the
        // count stays put.
        myDataBase.update(ProductHelper.TABLE_NAME_USER, cv, ProductHelper.UID + "=?", new String[]{String.valueOf(1)});
        myDataBase.close();
        ProductHelper.close();


        ProductHelper = new ProductDataBaseHelper(this);
        myDataBase = ProductHelper.openDataBase();


        Cursor cursor = myDataBase.query(ProductHelper.TABLE_NAME, new String[]{
                ProductHelper.NAMERUS}, null, null, null, null, null);

        while (cursor.moveToNext()) {
            String nameRus = cursor.getString(cursor.getColumnIndex(ProductHelper.NAMERUS));

            // Names of 60 characters or more are left out of the list.
            if (nameRus.length() < 60) {

                namerusMassiv.add(nameRus);

            }
        }
        cursor.close();
        myDataBase.close();
        ProductHelper.close();

        adapter = new ArrayAdapter<String>(this, R.layout.black_list_view, namerusMassiv);
        listView.setAdapter(adapter);

        Edtext.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ArrayAdapter's filter runs asynchronously and keeps its own copy of the full
                // data, so namerusMassiv itself is not reduced.
                adapter.getFilter().filter(s);
            }
        });

        // The text typed before leaving main comes back from the next screen; the launcher passes
        // none.
        String textEdit = getIntent().getStringExtra("text_edit");

        if (textEdit != null && textEdit.length() > 0) {

            // Setting the text fires onTextChanged, so the list comes up already filtered by the
            // restored query.
            Edtext.setText(textEdit);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {

                int item_position = 0;
                Intent intent = new Intent(main.this, lekar.class);

                // position counts only the filtered rows, so the tapped text is searched in the
                // full list instead. On duplicate names the first equal entry wins, and index 0 is
                // used if nothing matches.
                String click = ((TextView) itemClicked).getText().toString();
                for (int i = 0; i < namerusMassiv.size(); i++) {
                    if (click.equals(namerusMassiv.get(i))) {
                        item_position = i;
                        break;
                    }
                }
                intent.putExtra("product_name", namerusMassiv.get(item_position));
                intent.putExtra("otkuda", "main");
                // The current query goes along so the next screen can hand it back.
                intent.putExtra("text_edit", Edtext.getText().toString());
                namerusMassiv.clear();
                startActivity(intent);
                finish();
            }
        });
    }

    public void onClickExit() {

        namerusMassiv.clear();
        finish();
    }

    /**
     * Takes a View in the form Android uses for layout click handlers and only delegates.
     */
    public void onClickEx(View view) {

        onClickExit();
    }

    /**
     * poisk_2 reads getExtras() without a null check, so it must be started with extras; an empty
     * query and origin main are sent.
     */
    public void onClickPoisk() {

        Intent intent = new Intent(this, poisk_2.class);
        intent.putExtra("text_edit", "");
        intent.putExtra("otkuda", "main");
        namerusMassiv.clear();
        startActivity(intent);
        finish();
    }

    public void onClickMNN(View view) {

        onClickPoisk();
    }


    /**
     * poisk_mkb reads getExtras() without a null check, so the empty text_edit extra must be
     * present.
     */
    public void onClickMKB() {

        Intent intent = new Intent(this, poisk_mkb.class);
        intent.putExtra("text_edit", "");
        namerusMassiv.clear();
        startActivity(intent);
        finish();
    }

    public void onClickIsbran() {

        Intent intent = new Intent(this, isbran.class);

        startActivity(intent);
        finish();
    }

    public void onClickReklama() {

        Intent intent = new Intent(this, reklama.class);

        namerusMassiv.clear();
        startActivity(intent);
        finish();
    }

    /**
     * Shares the text_pril string as plain text through a chooser; this activity stays open.
     */
    public void PodelitPril() {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, super.getString(R.string.text_pril));
        intent.setType("text/plain");

        startActivity(Intent.createChooser(intent,  super.getString(R.string.podelit_pril)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().

                inflate(R.menu.menu_main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each case runs its action and then still returns super's result, not true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.action_but_poisk:

                onClickPoisk();
                return super.onOptionsItemSelected(item);

            case R.id.action_but_poisk_mkb:

                onClickMKB();
                return super.onOptionsItemSelected(item);

            case R.id.action_but_isbran:

                onClickIsbran();
                return super.onOptionsItemSelected(item);

            case R.id.action_but_reklama:

                onClickReklama();
                return super.onOptionsItemSelected(item);

            case R.id.action_but_exit:

                onClickExit();
                return super.onOptionsItemSelected(item);

            case R.id.action_but_podelit_pril:

                PodelitPril();
                return super.onOptionsItemSelected(item);

        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)

    {

        // Back clears the list and finishes, then super.onKeyDown still receives the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            namerusMassiv.clear();
            finish();
        }

        if (keyCode == KeyEvent.KEYCODE_HOME) {

            namerusMassiv.clear();
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows five grade choices. Which one is tapped is never read: any choice stores OZENKA 1, so
     * onCreate's prompt does not come back.
     */
    public void ozenka() {

        final String[] ozenka = new String[]{" \"5\"", "\"4\"", "\"3\"", "\"2\"", "\"1\""};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Оцените приложение:");

        builder.setItems(ozenka, new DialogInterface.OnClickListener()

        {
            @Override
            public void onClick(DialogInterface dialog, int which)

            {

                ProductHelper = new ProductDataBaseHelper(main.this);
                myDataBase = ProductHelper.openDataBase();

                ContentValues cv = new ContentValues();

                cv.put(ProductHelper.OZENKA, 1);
                // Rewrites the counter with the same kolvo + 1 that onCreate stores.
                cv.put(ProductHelper.KOLVO, kolvo + 1);
                myDataBase.update(ProductHelper.TABLE_NAME_USER, cv, ProductHelper.UID + "=?", new String[]{String.valueOf(1)});
                myDataBase.close();
                ProductHelper.close();

                // With no app for market: links the store is not opened; the grade is kept.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=info.syvoro.lekarstvo"));
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                }
            }
        });
        builder.show();
    }
}
