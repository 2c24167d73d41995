/*
 * Lists drug entries as DESVESH text with the NAMERUS name in brackets, filters them live from the
 * text field and opens lekar for the tapped entry. Two parallel lists are filled together, one
 * with display strings and one with names, so equal indices belong to the same row. product_name,
 * otkuda and text_edit are read from getExtras() without a null check, so the starting Intent must
 * carry extras. Back returns to lekar when otkuda is "lekar", and to main otherwise.
 */
package info.syvoro.lekarstvo;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class poisk_2 extends AppCompatActivity {

    public ProductDataBaseHelper ProductHelper;
    public ArrayList<String> namerusMassiv = new ArrayList<String>();
    /**
     * Display strings; index i here belongs to the same row as index i in namerusMassiv.
     */
    public ArrayList<String> obsheeMassiv = new ArrayList<String>();

    public SQLiteDatabase myDataBase;
    public ArrayAdapter<String> adapter;
    public EditText Edtext;

    public String nameLekar;
    /**
     * Origin screen, used by onKeyDown to pick the Back target.
     */
    public String otkudaLekar = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poisk_2);
        final ListView listView = super.findViewById(R.id.listView);
        Edtext = super.findViewById(R.id.editText);

        Bundle extras = getIntent().getExtras();
        nameLekar = extras.getString("product_name");
        otkudaLekar = extras.getString("otkuda", "");


        ProductHelper = new ProductDataBaseHelper(this);
        myDataBase = ProductHelper.openDataBase();


        Cursor cursor = myDataBase.query(ProductHelper.TABLE_NAME, new String[]{
                ProductHelper.NAMERUS, ProductHelper.DESVESH}, null, null, null, null, null);

        while (cursor.moveToNext()) {
            String nameRus = cursor.getString(cursor.getColumnIndex(ProductHelper.NAMERUS));
            String DesVesh = cursor.getString(cursor.getColumnIndex(ProductHelper.DESVESH));
            // Example: "Abc* (x)" loses the star to become "Abc (x)". It is cut before the bracket
            // to "Abc ", passes the length check (4 > 2) and is shown as "Abc  (Name)".
            DesVesh = DesVesh.replace("*", "");
            int intIndex = DesVesh.indexOf("(");

            if (intIndex != -1) {
                DesVesh = DesVesh.substring(0, intIndex);

            }

            // A row whose trimmed text is two characters or shorter, or whose name is 60
            // characters or longer, goes into neither list. This keeps both lists the same length.
            if (DesVesh.length() > 2 && nameRus.length() < 60) {

                namerusMassiv.add(nameRus);
                DesVesh = DesVesh + " (" + nameRus + ")";
                obsheeMassiv.add(DesVesh);
            }
        }
        cursor.close();
        myDataBase.close();
        ProductHelper.close();


        adapter = new ArrayAdapter<String>(this, R.layout.black_list_view, obsheeMassiv);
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
                adapter.getFilter().filter(s);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {

                int item_position = 0;
                Intent intent = new Intent(poisk_2.this, lekar.class);

                String click = ((TextView) itemClicked).getText().toString();
                // position counts only filtered rows, so the tapped text is searched in the full
                // display list. The same index then picks the name, and index 0 is used if nothing
                // matches.
                for (int i = 0; i < obsheeMassiv.size(); i++) {
                    if (click.equals(obsheeMassiv.get(i))) {
                        item_position = i;
                        break;
                    }
                }
                intent.putExtra("product_name", namerusMassiv.get(item_position));
                intent.putExtra("otkuda", "poisk_2");
                intent.putExtra("text_edit", Edtext.getText().toString());
                namerusMassiv.clear();
                obsheeMassiv.clear();
                startActivity(intent);
                finish();
            }
        });



        String textEdit = extras.getString("text_edit");
        Log.d("textEdit = ", textEdit);

        if (textEdit != null && textEdit.length() > 0) {

            // Restoring the query fires onTextChanged, so the list opens already filtered.
            Edtext.setText(textEdit);
        }
    }


    /**
     * Returns to main with an empty query, so main starts unfiltered.
     */
    public void onClickBreak() {

        Intent intent = new Intent(this, main.class);
        intent.putExtra("text_edit", "");
        namerusMassiv.clear();
        obsheeMassiv.clear();
        startActivity(intent);
        finish();
    }

    public void onClickNazad(View view) {

        onClickBreak();
    }

    public void onClickExit() {
        namerusMassiv.clear();
        obsheeMassiv.clear();
        finish();
    }

    public void onClickExitPoisk2(View view) {

        onClickExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)

    {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Callers that pass no otkuda get "", which goes back to main.
            switch (otkudaLekar) {

                // Reopens lekar on the name that arrived in product_name.
                case "lekar": {
                    Intent intent = new Intent(this, lekar.class);
                    intent.putExtra("product_name", nameLekar);
                    intent.putExtra("otkuda", "lekar");
                    namerusMassiv.clear();
                    obsheeMassiv.clear();

                    startActivity(intent);
                    finish();
                }

                break;

                default: {
                    Intent intent = new Intent(this, main.class);
                    intent.putExtra("text_edit", "");
                    namerusMassiv.clear();
                    obsheeMassiv.clear();

                    startActivity(intent);
                    finish();
                }
            }
        }
        // Back is consumed here; other keys go on to super.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
