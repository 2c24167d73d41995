/*
 * Shows one drug's details. It takes the drug name and the origin from the launching intent and
 * scans the whole table for the row whose NAMERUS equals that name. It fills the text views from
 * that row and shows its SOSTAV HTML in the WebView. A second scan counts rows with the same
 * normalised substance to decide whether the analog button stays enabled. Most navigation handlers
 * start another activity and then finish this one, onClickIzbran writes ISBRAN back to the same
 * table, and the otkuda extra decides where Back goes.
 */
package info.syvoro.lekarstvo;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import apk.tool.patcher.RemoveAds;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class lekar extends AppCompatActivity {

    /**
     * Substance with '*' removed and everything from the first '(' cut off. Every row is compared
     * against it in the analog scan, and it is sent on to analog and poisk_2.
     */
    public String desvesh = "";
    /**
     * Raw DESVESH of the matched row. It stays "" when no row matches the name.
     */
    public String destext = "";

    public String farmgruppa = "";
    public String nameMKB = "";
    public String stoimost = "";
    /**
     * Value of the otkuda extra. onKeyDown switches on it to choose the Back target.
     */
    public String otkudaLekar = "";
    /**
     * Saved search text sent back to poisk_2 and main. It is null when the caller did not pass
     * text_edit, which is why each sender first turns null into "".
     */
    public String textEdit = "";

    public SQLiteDatabase myDataBase;

    public ProductDataBaseHelper ProductHelper;

    public Button button;
    public Button button2;
    public ImageButton imageButton;

    /**
     * Holds one "1" per row that shares the substance and has a price or composition longer than
     * one character. Only its size is read. The drug's own row is counted too when it qualifies.
     */
    ArrayList<String> analogMassiv = new ArrayList<String>();

    public String nameLekar;


@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lekar);

        TextView textView = findViewById(R.id.textView);
        TextView textView3 = findViewById(R.id.textView3);
        TextView textView5 = findViewById(R.id.textView5);
        TextView textView8 = findViewById(R.id.textView8);
        TextView textView10 = findViewById(R.id.textView10);
        WebView webView = findViewById(R.id.webView);
        button = findViewById(R.id.button);
        button2 = findViewById(R.id.button2);
        imageButton = findViewById(R.id.imageButton);

        webView.getSettings().setDefaultFontSize(20);

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAnalog();
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickIzbran();
            }
        });


        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        RemoveAds.Zero();


// получаем значения, переданные из предыдущей активити
        nameLekar = getIntent().getExtras().getString("product_name");

        // Only lekar_mkb passes nameMKB. Otherwise it is null, and it is only used when Back
        // returns through the lekar_mkb case.
        nameMKB = getIntent().getExtras().getString("nameMKB");

        otkudaLekar = getIntent().getExtras().getString("otkuda");
        textEdit = getIntent().getExtras().getString("text_edit");

        stoimost = "";
        ProductHelper = new ProductDataBaseHelper(this);
        myDataBase = ProductHelper.openDataBase();

        // создание объекта Cursor выбора информации из базы данных
        Cursor cursorr = myDataBase.query(ProductHelper.TABLE_NAME, new String[]{ProductHelper.NAMERUS, ProductHelper.DESVESH, ProductHelper.FARMGRUPPA, ProductHelper.ISBRAN, ProductHelper.SOSTAV, ProductHelper.MKB, ProductHelper.STOIMOST}, null, null, null, null, null);

        // Gets the HTML composition of the matched row. If no row matches, it stays "" and the
        // WebView shows nothing.
        String tekst = "";
        String mkbdes = "";
        // Linear scan of every row with an exact, case-sensitive name match. The first matching
        // row supplies all fields and the loop stops, so later rows with the same name are
        // ignored. If nothing matches, every displayed field stays empty.
        while (cursorr.moveToNext()) {

            if (cursorr.getString(cursorr.getColumnIndex(ProductHelper.NAMERUS)).equals(nameLekar)) {

                destext = cursorr.getString(cursorr.getColumnIndex(ProductHelper.DESVESH));
                farmgruppa = cursorr.getString(cursorr.getColumnIndex(ProductHelper.FARMGRUPPA));
                tekst = cursorr.getString(cursorr.getColumnIndex(ProductHelper.SOSTAV));
                mkbdes = cursorr.getString(cursorr.getColumnIndex(ProductHelper.MKB));
                stoimost = cursorr.getString(cursorr.getColumnIndex(ProductHelper.STOIMOST));

                Integer isBran = cursorr.getInt(cursorr.getColumnIndex(ProductHelper.ISBRAN));

              // ISBRAN 1 is the same value onClickIzbran writes, so a drug marked earlier opens
              // with its mark button already disabled.
              if (isBran == 1) {
                  button.setEnabled(false);
              }

                break;
            }
        }
        // Closed before the second scan, which opens its own helper and database.
        cursorr.close();
        myDataBase.close();
        ProductHelper.close();

// перед выводом убираем '*'
        String destext2 = destext.replace("*","");
// убираем текст в скобках
        // Example: "Ibuprofen* (gel)" becomes "Ibuprofen (gel)", then desvesh is "Ibuprofen " with
        // the trailing space kept. The second scan cuts its values the same way, so the two
        // compare equal.
        int intIndex = destext2.indexOf("(");
        if (intIndex != -1) {
            desvesh = destext2.substring(0,intIndex);
        } else desvesh = destext2;


        ProductHelper = new ProductDataBaseHelper(this);
        myDataBase = ProductHelper.openDataBase();

        // создание объекта Cursor выбора информации из базы данных
        Cursor cursor3 = myDataBase.query(ProductHelper.TABLE_NAME, new String[]{ProductHelper.NAMERUS, ProductHelper.DESVESH, ProductHelper.STOIMOST, ProductHelper.SOSTAV}, null, null, null, null, null);

        // Each row's DESVESH goes through the same star removal and cut as desvesh before the
        // exact comparison. Rows without '(' are compared whole.
        while(cursor3.moveToNext()) {

            String analogDestext = cursor3.getString(cursor3.getColumnIndex(ProductHelper.DESVESH));
            String analogDestext2 = analogDestext.replace("*","");
            String analogDesvesh;

            int intIndex2 = analogDestext2.indexOf("(");
            if (intIndex2 != -1) {
                analogDesvesh = analogDestext2.substring(0,intIndex2);
            } else analogDesvesh = analogDestext2;

            if (desvesh.equals(analogDesvesh)) {

                String stoim = cursor3.getString(cursor3.getColumnIndex(ProductHelper.STOIMOST));
                String sost = cursor3.getString(cursor3.getColumnIndex(ProductHelper.SOSTAV));

// учитываем только записи, где есть стоимость или состав
                if (stoim.length() > 1 || sost.length() > 1) {
                    analogMassiv.add("1");

                    Log.w("stoim", stoim);
                    Log.w("sost", sost);
                }
            }
        }
        cursor3.close();
        myDataBase.close();
        ProductHelper.close();

        // Example: if only the drug itself qualifies, the size is 1 and the button is disabled.
        // One more qualifying row makes 2 and leaves it enabled.
        if (analogMassiv.size() < 2) button2.setEnabled(false);

        textView3.setText(destext2);
        textView5.setText(farmgruppa);
        textView8.setText(mkbdes);
        textView.setText(nameLekar);
        textView10.setText(stoimost);

            // SOSTAV is rendered as HTML with no base URL.
            webView.loadDataWithBaseURL (null, tekst, "text/html", "utf-8", null);

// если действующее вещество не указано, отключаем кнопки
        if (desvesh.length() <2) {
            button2.setEnabled(false);
            imageButton.setEnabled(false);
        }
    }

// нажатие на MNN
    public void onClickMNN(){

        // Returns to poisk_2 with the saved search text rather than the substance, which PoiskLKB
        // sends instead.
        Intent intent = new Intent(lekar.this, poisk_2.class);
// проверяем текстПоиска на null
        if (textEdit == null) {
            textEdit = "";
        }
        intent.putExtra("text_edit", textEdit);

        startActivity(intent);
        lekar.this.finish();
    }

// нажатие на МКБ
    public void onClickMKB(){

        // Opens poisk_mkb with an empty search text, not the saved one.
        Intent intent2 = new Intent(lekar.this, poisk_mkb.class);
        intent2.putExtra("text_edit", "");
        startActivity(intent2);
        lekar.this.finish();
    }


// нажатие на ИЗБРАННОЕ
    public void onClickIsbran(){
        Intent intent3 = new Intent(lekar.this, isbran.class);
        startActivity(intent3);
        lekar.this.finish();
    }

// нажатие 'АКЦИИ'
    public void onClickReklama(){

        Intent intent4 = new Intent(lekar.this, reklama.class);
        analogMassiv.clear();

        startActivity(intent4);
        lekar.this.finish();
    }

// нажатие 'ГЛАВНОЕ'
    public void onClickGlavnoe(){

        Intent intent5 = new Intent(lekar.this, main.class);
// проверяем текстПоиска на null
        if (textEdit == null) {
            textEdit = "";
        }
        intent5.putExtra("text_edit", textEdit);

        startActivity(intent5);
        lekar.this.finish();
    }


// нажатие на 'АНАЛОГ'
    public void onClickAnalog(){
        // Sends the same cut substance the count used, the drug name and the origin "lekar".
        Intent intent6 = new Intent(lekar.this, analog.class);
        intent6.putExtra("otkuda", "lekar");
        intent6.putExtra("desvesh", desvesh);
        intent6.putExtra("product_name", nameLekar);
        startActivity(intent6);
        lekar.this.finish();

    }

// закрытие активити
    public void onClickExit(){

        this.finish();
    }

// кнопка 'ВЫЙТИ' XML
    public void onClickEx(View view){

        onClickExit();
    }



// нажатие на 'ИЗБРАННОЕ'
    public void onClickIzbran(){

        // Sets ISBRAN to 1 on every row whose NAMERUS equals nameLekar, which can be more than the
        // row shown. Disabling the button afterwards stops a second write during this visit, and
        // onCreate keeps it disabled on later visits.
        ProductHelper = new ProductDataBaseHelper(this);
        myDataBase = ProductHelper.openDataBase();
// создаем соответствие: название колонки - значение записи
        ContentValues cv = new ContentValues();
        cv.put (ProductHelper.ISBRAN, 1);
// обновляем базу
        myDataBase.update(ProductHelper.TABLE_NAME, cv, ProductHelper.NAMERUS + "=?", new String[]{nameLekar});

        myDataBase.close();
        ProductHelper.close();
        button.setEnabled(false);
    }

// ПОИСК ... кнопка действия XML
    public void PoiskLKB(View view) {

        // Unlike onClickMNN, this sends the substance as poisk_2's search text, together with the
        // drug name and origin "lekar".
        Intent intent7 = new Intent(lekar.this, poisk_2.class);
        if (desvesh ==null) desvesh ="";
        intent7.putExtra("otkuda", "lekar");
        intent7.putExtra("text_edit", desvesh);
        intent7.putExtra("product_name", nameLekar);
        startActivity(intent7);
        lekar.this.finish();
    }


@Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        if (keycode == KeyEvent.KEYCODE_BACK) {

// возврат в зависимости от того, откуда пришли
            switch (otkudaLekar){
                case "isbran":
                    Intent intent8 = new Intent(lekar.this, isbran.class);
                    startActivity(intent8);
                    break;

                case "poisk_2":
                    Intent intent9 = new Intent(lekar.this, poisk_2.class);
// проверяем текстПоиска на null
                    if (textEdit == null) {
                        textEdit = "";
                    }
                    intent9.putExtra("text_edit", textEdit);

                    startActivity(intent9);
                    break;

                case "lekar_mkb":
                    Intent intent10 = new Intent(lekar.this, lekar_mkb.class);
// отправим название МКБ заболевания в новую активность
                    intent10.putExtra("text_mkb", nameMKB);

                    startActivity(intent10);
                    break;

                default:
                    Intent intent11 = new Intent(lekar.this, main.class);
// проверяем текстПоиска на null
                    if (textEdit == null) {
                        textEdit = "";
                    }
                    intent11.putExtra("text_edit", textEdit);

                    startActivity(intent11);
                    break;
            }
                             // Finishes after whichever Back target starts, so this screen is not
                             // left under it.
                             lekar.this.finish();
    }
        // Back is consumed here; other keys go on to the default handling.
        return keycode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keycode, event);
    }

@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lekar, menu);
        return super.onCreateOptionsMenu(menu);
    }

 @Override
  public boolean onOptionsItemSelected(MenuItem item) {
        // Each known item runs its action first, then every case returns the superclass result.
        switch (item.getItemId()) {

            case R.id.action_but_poisk:
                onClickMNN();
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

            case R.id.action_but_podelit_pril:
                PodelitPril();
                return super.onOptionsItemSelected(item);

            case R.id.action_but_main:
                onClickGlavnoe();
                return super.onOptionsItemSelected(item);

            case R.id.action_but_exit:
                onClickExit();
                return super.onOptionsItemSelected(item);

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // кнопка 'ПОДЕЛИТЬСЯ'
    public void onClickPodelitStat(View view){
        PodelitStat();

    }

    public void onClickPodelitPril(View view){
        PodelitPril();
    }

    /**
     * Builds plain share text. The name block is always included. The substance, group and price
     * blocks are added only when longer than one character, followed by the app text resource.
     * Example: an empty price gives name, substance and group only.
     */
    public void PodelitStat(){

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        String nazvanie = "Название лекарства: \n" + nameLekar + "\n\n";
        String dejstv = "Действующее вещество: \n" + desvesh + "\n\n";
        String fgroupp = "Фармгруппа: \n" + farmgruppa + "\n\n";
        String stoimostt = "Стоимость: \n" + stoimost + "\n\n";
        String text = "";

        if (desvesh.length() >1) text = text + dejstv;
        if (farmgruppa.length() >1) text = text + fgroupp;
        if (stoimost.length() >1) text = text + stoimostt;

        intent.putExtra(Intent.EXTRA_TEXT, nazvanie +text+ getString(R.string.text_pril));
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getString(R.string.podelit_stat)));
    }

    /**
     * Shares only the app text resource, through a chooser titled by podelit_pril.
     */
    public void PodelitPril(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.text_pril));
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getString(R.string.podelit_pril)));
    }

}
