/*
 * Records the user's answer on the rules screen in the user row with UID 1. Yes stores DA 1 and
 * NET 0 and opens main, which then gets past its DA check. No stores DA 0 and NET 1 and only
 * closes the screen, so main sends the user back here on the next launch.
 */
package info.syvoro.lekarstvo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

public class pravilo extends Activity {
    public ProductDataBaseHelper ProductHelper;
    public SQLiteDatabase myDataBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pravilo);

    }

    public void onClickDa(View view) {

        ProductHelper = new ProductDataBaseHelper(this);
        myDataBase = ProductHelper.openDataBase();

        ContentValues cv = new ContentValues();

        // main tests only DA; NET is written alongside it.
        cv.put(ProductHelper.DA, 1);
        cv.put(ProductHelper.NET, 0);
        myDataBase.update(ProductHelper.TABLE_NAME_USER, cv, ProductHelper.UID + "=?", new String[]{String.valueOf(1)});
        myDataBase.close();
        ProductHelper.close();

        Intent intent = new Intent(this, main.class);
        intent.putExtra("text_edit", "");
        startActivity(intent);

        finish();
    }

    public void onClickNet(View view) {

        ProductHelper = new ProductDataBaseHelper(this);
        myDataBase = ProductHelper.openDataBase();

        ContentValues cv = new ContentValues();

        // DA 0 is the value main checks to reopen this screen.
        cv.put(ProductHelper.DA, 0);
        cv.put(ProductHelper.NET, 1);
        myDataBase.update(ProductHelper.TABLE_NAME_USER, cv, ProductHelper.UID + "=?", new String[]{String.valueOf(1)});
        myDataBase.close();
        ProductHelper.close();

        finish();
    }
}
