package info.syvoro.lekarstvo;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import apk.tool.patcher.RemoveAds;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * Lists the drugs whose release form (desvesh) matches the selected drug's. Needs the extras
 * desvesh, product_name and otkuda.
 */
public class analog extends AppCompatActivity {
    // переменные для работы с окном аналог
    public SQLiteDatabase myDataBase;
    public ProductDataBaseHelper ProductHelper;
    public ArrayAdapter<String> adapter;
    public String desvesh = "", nameLekar;

    // переменная для хранения списка с намерусом
    public ArrayList<String> namerusMassiv = new ArrayList<>();
    public ArrayList<String> namerusMassivID = new ArrayList<>();

    // переменная для определения откуда поступили в подробности о лекарстве
    public String otkudaLekar = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analog);
        // список аналогов
        ListView listView = findViewById(R.id.listView2);
        // реклама
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        RemoveAds.Zero();
        // Получение данных о лекарстве
        desvesh = getIntent().getExtras().getString("desvesh");
        nameLekar = getIntent().getExtras().getString("product_name");
        otkudaLekar = getIntent().getExtras().getString("otkuda");
        // взяли наименование аналога из базы по desvesh
        ProductHelper = new ProductDataBaseHelper(this);
        myDataBase = ProductHelper.openDataBase();
        // The whole table is read and filtered here in Java, not in SQL.
        Cursor c = myDataBase.query(ProductHelper.TABLE_NAME, new String[]{ProductHelper.NAMERUS, ProductHelper.DESVESH, ProductHelper.STOIMOST, ProductHelper.SOSTAV}, null, null, null, null, null);
        while (c.moveToNext()) {
            // Stars are removed and everything from the first "(" on is cut off. For example,
            // "abc*(10)" becomes "abc". A space before "(" stays, so "abc (10)" gives "abc " and
            // does not match "abc".
            String s = c.getString(c.getColumnIndex(ProductHelper.DESVESH)).replace("*", "");
            int n = s.indexOf("(");
            if (n != -1) s = s.substring(0, n);
            // The comparison is exact and case-sensitive. The selected drug matches itself and
            // appears in the list.
            if (desvesh.equals(s)) {
                String str = c.getString(c.getColumnIndex(ProductHelper.NAMERUS));
                String stoimost = c.getString(c.getColumnIndex(ProductHelper.STOIMOST));
                String sostav = c.getString(c.getColumnIndex(ProductHelper.SOSTAV));
                // Rows whose composition is one character or shorter are left out. A price is
                // shown only when it is longer than one character.
                if (sostav.length() > 1) {
                    if (stoimost.length() > 1) {
                        // The two lists stay index-aligned: shown text in one, the plain name used
                        // as the lookup key in the other.
                        namerusMassiv.add(str + " - " + stoimost);
                        namerusMassivID.add(str);
                    } else {
                        namerusMassiv.add(str);
                        namerusMassivID.add(str);
                    }
                }
            }
        }
        c.close();
        myDataBase.close();
        ProductHelper.close();
        adapter = new ArrayAdapter<>(this, R.layout.black_list_view, namerusMassiv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // получаем выбранное лекарство
                Intent intent = new Intent(analog.this, lekar.class);
                String text = ((TextView) view).getText().toString();
                // The tapped row is found by its text, and the first equal entry wins. pos stays 0
                // if nothing matches.
                int pos = 0;
                for (int i = 0; i < namerusMassiv.size(); i++) {
                    if (text.equals(namerusMassiv.get(i))) {
                        pos = i;
                        break;
                    }
                }
                // lekar is opened by the plain name, without the price suffix.
                intent.putExtra("product_name", namerusMassivID.get(pos));
                intent.putExtra("otkuda", "analog");
                namerusMassiv.clear();
                namerusMassivID.clear();
                startActivity(intent);
                finish();
            }
        });
    }


    // вызываем меню приложения в активити
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lekar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // при нажатии кнопки обратно переходим в искомое лекарство
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // переопределяем поведение кнопки Бек. Возвращаемся к лекарству
        // Back reopens the drug this screen was started for.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(analog.this, lekar.class);
            namerusMassiv.clear();
            namerusMassivID.clear();
            intent.putExtra("product_name", nameLekar);
            intent.putExtra("otkuda", "analog");
            startActivity(intent);
            finish();
        }
        // Back is consumed here; other keys go on to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }


    // к чему привязываем кнопку при нажатии на которую выводим другое активити
    public void onClickNazad(View v) {
        Intent intent = new Intent(this, lekar.class);
        namerusMassiv.clear();
        namerusMassivID.clear();
        intent.putExtra("product_name", nameLekar);
        intent.putExtra("otkuda", "analog");
        startActivity(intent);
        finish();
    }

    // при нажатии кнопки Выход закрываем приложение
    public void onClickEx(View v) {
        onClickExit();    // тоже самое но через вспомогательное меню
    }

    // при нажатии на пункт отобразить главное окно
    public void onClickGlavnoe() {
        Intent intent = new Intent(this, main.class); // отобразить главное активити
        intent.putExtra("text_edit", "");
        startActivity(intent);
        namerusMassiv.clear();
        namerusMassivID.clear();
        finish();
    }

    // при нажатии на пункт МНН отображаем искомое лекарство
    public void onClickMNN() {
        Intent intent = new Intent(this, poisk_2.class);
        intent.putExtra("text_edit", "");
        startActivity(intent);
        namerusMassiv.clear();
        namerusMassivID.clear();
        finish();
    }

    // при нажатии на пункт МКБ отображаем поиск МКБ
    public void onClickMKB() {
        Intent intent = new Intent(this, poisk_mkb.class);
        intent.putExtra("text_edit", "");
        namerusMassiv.clear();
        namerusMassivID.clear();
        startActivity(intent);
        finish();
    }

    // при нажатии на пункт Реклама отображаем активити рекламы
    public void onClickReklama() {
        Intent intent = new Intent(this, reklama.class);
        namerusMassiv.clear();
        namerusMassivID.clear();
        startActivity(intent);
        finish();
    }

    // при нажатии на пункт Личная мединфа
    public void onClickIsbran() {
        Intent intent = new Intent(this, isbran.class); // отобразить избранное активити
        startActivity(intent);
        finish();
    }

    // при нажатии на пункт Подеилться программой отображаем выбор приложения для отправки
    public void PodelitPril() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.text_pril));
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getString(R.string.podelit_pril)));
    }

    // при нажатии на пункт Выход закрываем приложение
    public void onClickExit() {
        namerusMassiv.clear();
        namerusMassivID.clear();
        finish();
    }

    // обработка выбора пунктов меню
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_but_main:
                onClickGlavnoe();
                // Each item finishes the activity or starts another one, and super is still
                // consulted afterwards.
                return super.onOptionsItemSelected(item);
            case R.id.action_but_poisk_mkb:
                onClickMKB();
                return super.onOptionsItemSelected(item);
            case R.id.action_but_poisk:
                onClickMNN();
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
            case R.id.action_but_exit:
                onClickExit();
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
