/*
 * Lists every NAZVANIE from the TABLE_NAME_MKB table with a live filter. A tap opens lekar_mkb,
 * passing a short prefix of the tapped text as text_mkb together with the current query. Both
 * onClickNazad and the back key return to main with an empty query. getExtras() is read without a
 * null check, so the Intent that starts this screen must carry extras.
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

public class poisk_mkb extends AppCompatActivity {

    public ProductDataBaseHelper ProductHelper;
    /**
     * Unlike main, this list is not limited by name length.
     */
    public ArrayList<String> namerusMassiv = new ArrayList<String>();

    public SQLiteDatabase myDataBase;

    public ArrayAdapter<String> adapter;
    public EditText Edtext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poisk_mkb);
        final ListView listView = super.findViewById(R.id.listView);
        Edtext = super.findViewById(R.id.editText);


        ProductHelper = new ProductDataBaseHelper(this);
        myDataBase = ProductHelper.openDataBase();


        Cursor cursor = myDataBase.query(ProductHelper.TABLE_NAME_MKB, new String[]{
                ProductHelper.NAZVANIE}, null, null, null, null, null);

        while (cursor.moveToNext()) {
            String Nazvanie =  cursor.getString(cursor.getColumnIndex(ProductHelper.NAZVANIE));

            namerusMassiv.add(Nazvanie);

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
                adapter.getFilter().filter(s);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {

                Intent intent = new Intent(poisk_mkb.this, lekar_mkb.class);

                String click = ((TextView) itemClicked).getText().toString();

                // Text over 11 characters is cut to its first 10; text of exactly 11 is passed
                // whole. Example: a 15-character entry sends characters 0 to 9.
                if (click.length() > 11) {

                    click = click.substring(0, 10);
                }

                intent.putExtra("text_mkb", click);
                intent.putExtra("otkuda", "poisk_mkb");
                // The filter text goes along so the next screen can return it.
                intent.putExtra("text_edit", Edtext.getText().toString());
                namerusMassiv.clear();
                startActivity(intent);
                finish();
            }
        });

        String textEdit = getIntent().getExtras().getString("text_edit");
        Log.d("textEdit = ", textEdit);

        if (textEdit != null && textEdit.length() > 0) {

            // Restoring the query fires onTextChanged, so the list opens already filtered.
            Edtext.setText(textEdit);
        }
    }


    public void onClickNazad(View view) {

        Intent intent = new Intent(this, main.class);
        intent.putExtra("text_edit", "");
        namerusMassiv.clear();
        startActivity(intent);
        finish();
    }

    /**
     * Closes without opening another screen.
     */
    public void onClickExitPoisk(View view) {

        namerusMassiv.clear();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)

    {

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
}
