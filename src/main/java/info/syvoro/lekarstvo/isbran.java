/*
 * Lists the medicines marked as favourites and lets the user remove one or open it. onCreate reads
 * the drug table once into an in-memory list of names, closes the database, and shows the list
 * through an adapter. Tapping a name opens a two-button dialog: "удалить" clears that name's
 * favourite flag and restarts this activity so the list is rebuilt, while "открыть" passes the
 * name to the drug screen. The menu handlers and the Back key start another screen and finish this
 * one.
 */
package info.syvoro.lekarstvo;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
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

import java.util.ArrayList;

public class isbran extends AppCompatActivity {
// переменные для работы с окном избранное
    public SQLiteDatabase myDataBase;
    public ProductDataBaseHelper ProductHelper;
    public ArrayAdapter<String> adapter;
    public String nameLekar;

    /**
     * Names of favourite drugs in table order; the adapter shows this list, and the tap handler
     * looks names up in it.
     */
    public ArrayList<String> namerusMassiv = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_isbran);
        // список избранного
        ListView listView = findViewById(R.id.listView3);
        // получаем список избранное
        ProductHelper = new ProductDataBaseHelper(this);
        // openDataBase copies the bundled database from assets if none exists yet, so the query
        // below always runs against a full drug table.
        myDataBase = ProductHelper.openDataBase();
        // Every row's name and flag are read and filtered here, not in SQL; only rows whose flag
        // equals exactly 1 are added.
        Cursor c = myDataBase.query(ProductHelper.TABLE_NAME, new String[] {ProductHelper.NAMERUS, ProductHelper.ISBRAN}, null, null, null, null, null);
        while (c.moveToNext()) {
            Integer i = c.getInt(c.getColumnIndex(ProductHelper.ISBRAN));
            if (i == 1) {
                String str = c.getString(c.getColumnIndex(ProductHelper.NAMERUS));
                namerusMassiv.add(str);
            }
        }
        c.close();
        // Both the database and the helper are closed straight after the read. The adapter keeps
        // only the copied strings, so no cursor stays open while the list is shown.
        myDataBase.close();
        ProductHelper.close();
        adapter = new ArrayAdapter<String>(this, R.layout.black_list_view, namerusMassiv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String text = ((TextView) view).getText().toString();
                int pos = 0;
                // The chosen row is found by comparing the tapped view's text with the stored
                // names, not by using position. If the names are "A", "B", "A", tapping either "A"
                // gives pos 0. If nothing matches, pos stays 0.
                for (int i = 0; i < namerusMassiv.size(); i++) { if (text.equals(namerusMassiv.get(i))) { pos = i; break;    }   }
                // This is kept in a field because both dialog listeners read it after onItemClick
                // has returned.
                nameLekar = namerusMassiv.get(pos);
                // удаляем или открываем лекарство
                AlertDialog.Builder builder = new AlertDialog.Builder(isbran.this);
                builder.setTitle("Что делать?");
                builder.setPositiveButton("удалить",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A new helper and connection are opened because the ones from
                                // onCreate were already closed.
                                ProductHelper = new ProductDataBaseHelper(isbran.this);
                                myDataBase = ProductHelper.openDataBase();
                                ContentValues cv = new ContentValues();
                                cv.put(ProductHelper.ISBRAN, 0);
                                // The update matches by name, so every row with this name loses
                                // its favourite flag, not only the tapped one.
                                myDataBase.update(ProductHelper.TABLE_NAME, cv, ProductHelper.NAMERUS + "=?", new String[]{nameLekar});
                                myDataBase.close();
                                ProductHelper.close();
                                // The activity restarts itself instead of editing the adapter, so
                                // onCreate reads the updated flags and the removed name drops out
                                // of the list.
                                Intent intent = new Intent(isbran.this, isbran.class);
                                namerusMassiv.clear();
                                startActivity(intent);
                                finish();
                            }
                        });
                builder.setNegativeButton("открыть",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(isbran.this, lekar.class);
                                // The drug screen receives the name under "product_name", and
                                // "otkuda" records that it was opened from the favourites.
                                intent.putExtra("product_name", nameLekar);
                                intent.putExtra("otkuda", "isbran");
                                namerusMassiv.clear();
                                startActivity(intent);
                                finish();
                            }
                        });
                builder.show();
            }
        });
    }


// вызываем меню приложения в активити
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_isbran, menu);
        return super.onCreateOptionsMenu(menu);
    }

// при нажатии кнопки обратно переходим в главное окно
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // переопределяем поведение кнопки Бек - выход. Возвращаемся в главное окно
        // Back always goes to the main screen with an empty "text_edit" extra, rather than
        // returning to the previous activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, main.class);
            intent.putExtra("text_edit", "");
            startActivity(intent);
            namerusMassiv.clear();
            finish();
        }
        // Back is consumed here; other keys go on to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }


// к чему привязываем кнопку при нажатии на которую выводим другое активити
    public void onClickNazad(View v) {
        // This does the same as the Back key, so the on-screen button and the hardware key lead to
        // the same place.
        Intent intent = new Intent(this, main.class);
        intent.putExtra("text_edit", "");
        startActivity(intent);
        namerusMassiv.clear();
        finish();
    }

// при нажатии кнопки Выход закрываем приложение
    public void onClickEx(View v) { onClickExit();    } // тоже самое но через вспомогательное меню

// при нажатии на пункт отобразить главное окно
    public void onClickGlavnoe() {
        // Unlike the other handlers, this one does not clear the list first; finish ends the
        // activity in either case.
        Intent intent = new Intent(this, main.class); // отобразить главное активити
        intent.putExtra("text_edit", "");
        startActivity(intent);
        finish();
    }

// при нажатии на пункт МНН отображаем искомое лекарство
    public void onClickMNN() {
        Intent intent = new Intent(this, poisk_2.class); // искомое лекарство
        intent.putExtra("text_edit", "");
        startActivity(intent);
        finish();
    }

// при нажатии на пункт МКБ отображаем поиск МКБ
    public void onClickMKB() {
        Intent intent = new Intent(this, poisk_mkb.class);
        intent.putExtra("text_edit", "");
        namerusMassiv.clear();
        startActivity(intent);
        finish();
    }

// при нажатии на пункт Реклама отображаем активити рекламы
    public void onClickReklama() {
        Intent intent = new Intent(this, reklama.class);
        namerusMassiv.clear();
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
        // Only this activity is finished. Exit clears nothing else here.
        finish();
    }

// обработка выбора пунктов меню
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Each case runs its own handler and then returns whatever the base class gives for
            // the item.
            case R.id.action_but_main:
                onClickGlavnoe();
                return super.onOptionsItemSelected(item);
            case R.id.action_but_poisk_mkb:
                onClickMKB();
                return super.onOptionsItemSelected(item);
            case R.id.action_but_poisk:
                onClickMNN();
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
