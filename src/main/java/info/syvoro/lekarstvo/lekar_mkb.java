/*
 * Lists the drugs whose MKB column, with '*' removed, contains the MKB name from the text_mkb
 * extra. Each hit whose cut substance is longer than two characters is shown as "name
 * (substance)". Typing filters the list, and a tap maps the shown text back to a drug name. That
 * name goes to lekar with the origin "lekar_mkb" and the MKB name, which lekar's Back sends here
 * again. Back and the return button go to poisk_mkb with the saved search text.
 */
package info.syvoro.lekarstvo;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class lekar_mkb extends AppCompatActivity {

    public String nameMKB = "";
    public String textEdit = "";
    public String otkudaLekar = "";

    public ProductDataBaseHelper ProductHelper;
    public SQLiteDatabase myDataBase;
    public EditText Edtext;

    /**
     * Plain drug names, kept in step with namerusMassivPolnoe so that the same index refers to the
     * same drug.
     */
    public ArrayList<String> namerusMassiv = new ArrayList<String>();

    /**
     * Display strings "name (substance)". Both lists get an entry together or neither does.
     */
    public ArrayList<String> namerusMassivPolnoe = new ArrayList<String>();
    public ArrayAdapter<String> adapter;

@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lekar_mkb);

        ListView listView = findViewById(R.id.listView);
        Edtext = findViewById(R.id.editText);

        nameMKB = getIntent().getExtras().getString("text_mkb");
        // lekar's Back passes only text_mkb, so text_edit and otkuda are null then. The null
        // checks below turn textEdit into "" before sending it.
        textEdit = getIntent().getExtras().getString("text_edit");
        otkudaLekar = getIntent().getExtras().getString("otkuda");

        ProductHelper = new ProductDataBaseHelper(this);
        myDataBase = ProductHelper.openDataBase();

// создание объекта Cursor выбора информации из базы данных
        Cursor cursorr = myDataBase.query(ProductHelper.TABLE_NAME, new String[]{ProductHelper.NAMERUS, ProductHelper.MKB, ProductHelper.DESVESH}, null, null, null, null, null);

        while (cursorr.moveToNext()){

            String mkdes = cursorr.getString(cursorr.getColumnIndex(ProductHelper.MKB));
            String mkdes2 = mkdes.replace("*","");

            // Substring match, so any row whose MKB text contains nameMKB anywhere is listed.
            if (mkdes2.contains(nameMKB)) {

                String naim = cursorr.getString(cursorr.getColumnIndex(ProductHelper.NAMERUS));
                String desvesh = cursorr.getString(cursorr.getColumnIndex(ProductHelper.DESVESH));
                desvesh= desvesh.replace("*","");

                String desvesh2 = desvesh;
                int intIndex = desvesh.indexOf("(");
                if (intIndex != -1) {
                    // intIndex-1 also drops the character before '('. Example: "Ibuprofen (gel)"
                    // gives "Ibuprofen"; a leading '(' gives "".
                    desvesh2 = desvesh.substring(0,Math.max(intIndex-1, 0));
                }

                // Rows whose cut substance has two characters or fewer go into neither list.
                if (desvesh2.length() >2){
                    namerusMassiv.add(naim);
                    namerusMassivPolnoe.add(naim + " (" + desvesh2 + ")");
                }
            }
        }
        cursorr.close();
        myDataBase.close();
        ProductHelper.close();

        adapter = new ArrayAdapter<String>(this, R.layout.black_list_view, namerusMassivPolnoe);
// присвоить listView адаптер
        listView.setAdapter(adapter);



        Edtext.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Filtering changes only what is shown, so a clicked position need not equal its
                // index in namerusMassivPolnoe. The click handler therefore looks the entry up by
                // its text.
                lekar_mkb.this.adapter.getFilter().filter(s);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(lekar_mkb.this, lekar.class);
// получаем текст кликнутого элемента
                String tekst = ((TextView) view).getText().toString();

// находим соответствующий элемент, и присваиваем его тексту
                int poisk = 0;
                // The first equal entry wins, so duplicate display strings resolve to the first
                // index. If none matches, poisk stays 0.
                for (int i = 0; i < namerusMassivPolnoe.size(); i++) {
                    if (tekst.equals(namerusMassivPolnoe.get(i))) {
                        poisk = i;
                        break;
                    }
                }

// отправим название препарата и название МКБ заболевания и откуда

                intent.putExtra("product_name", namerusMassiv.get(poisk));
                intent.putExtra("nameMKB", nameMKB);
                intent.putExtra("otkuda", "lekar_mkb");
                namerusMassiv.clear();
                startActivity(intent);
                lekar_mkb.this.finish();

            }
        });
    }


@Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        if (keycode == KeyEvent.KEYCODE_BACK) {

            // Returns to poisk_mkb with the saved search text, the same as onClickNazad.
            Intent intent = new Intent(lekar_mkb.this, poisk_mkb.class);
// проверяем текстПоиска на null
            if (textEdit == null) {
                textEdit = "";
            }
            intent.putExtra("text_edit", textEdit);
            startActivity(intent);
            namerusMassiv.clear();
            lekar_mkb.this.finish();

        }
        // Back is consumed here; other keys go on to the default handling.
        return keycode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keycode, event);
    }

// кнопка ВОЗВРАТ
    public void onClickNazad(View view){

        Intent intent = new Intent(lekar_mkb.this, poisk_mkb.class);
// проверяем текстПоиска на null
        if (textEdit == null) {
            textEdit = "";
        }
        intent.putExtra("text_edit", textEdit);
        namerusMassiv.clear();
        startActivity(intent);
        lekar_mkb.this.finish();
    }


// кнопка ВЫХОД
    public void onClickExitPoisk(View view){
        namerusMassiv.clear();
        this.finish();
    }

}
