package info.syvoro.lekarstvo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Ships a ready-made SQLite file from assets and replaces it whole when DATABASE_VERSION rises.
 * Only the user row's rating fields and the favourite marks are carried from the old file to the
 * new one.
 */
public class ProductDataBaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "lekar.sqlitelekar.sqlite"; // название бд
    /**
     * Raising this number makes the next helper open call onUpgrade, which deletes the file and
     * copies the assets one. Any user data not saved in onUpgrade is lost.
     */
    private static final int DATABASE_VERSION = 15; // версия базы данных
    private SQLiteDatabase myDataBase = null;
    String TABLE_NAME = "lekarstvo";    // название таблицы
    String TABLE_NAME_USER = "user";    // название личной таблицы
    String TABLE_NAME_MKB = "mkb";      // название таблицы с мкб
    String NAMERUS = "namerus";         // имя лекарства
    String NAMEENG = "nameeng";         // имя латинское
    String DESVESH = "desvesh";         // форма выпуска
    String FARMGRUPPA = "farmgruppa";   // фармакологическое действие
    String SOSTAV = "sostav";           // состав
    String MKB = "mkb";                 // коды мкб
    String OZENKA = "ozenka";           // оценка
    String UID = "_id";                 // Id
    String DA = "da";                   // за оценку ДА
    String NET = "net";                 // за оценку НЕТ
    String KOLVO = "kolvo";             // количество раз пользоваться оценой
    String STOIMOST = "stoimost";       // цена
    String ISBRAN = "isbran";           // признак избранного
    String NAZVANIE = "nazv";           // название мкб
    private Context myContext;
    private String DB_PATH;

    /**
     * Filled by onUpgrade and read by copyDataBase on the same instance. The values live only in
     * memory, so the copy has to run before this object is discarded.
     */
    private ArrayList<String> namerusMassiv = new ArrayList<>();    // массиве для переноса избранного
    private Integer id;                 //для переноса в новую версию информаци по продвиту
    private Integer ozenka;             //для переноса в новую версию информаци по продвиту
    private Integer da;                 //для переноса в новую версию информаци по продвиту
    private Integer net;                //для переноса в новую версию информаци по продвиту
    private Integer kolvo;              //для переноса в новую версию информаци по продвиту

    /**
     * Set only in onUpgrade. copyDataBase resets it after every copy, so the saved marks are
     * applied at most once.
     */
    private boolean databaseMustBeUpgraded = false;


    /**
     * Конструктор
     * Присваиваем контекст и полный путь к файлу базы данных
     */
    ProductDataBaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        this.myContext = context;
        this.DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();
        Log.w("путь к базе, Product", this.DB_PATH);
    }


    /**
     * Проверяем, существует ли база данных
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();
            Log.w("путь к базе, check", DB_PATH);
            // Used as an existence probe: a missing file raises SQLException, which leaves checkDB
            // null.
            checkDB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLException e) {
            // база еще не существует
        }
        if (checkDB != null) {
            checkDB.close();
            Log.w("путь к базе, true", DB_PATH);
            return true;
        }
        Log.w("путь к базе, false", DB_PATH);
        return false;
    }


    /**
     * Копируем имеющуюся базу из папки assets вместо той которая в папке databases
     */
    private void copyDataBase() throws IOException {
        InputStream myInput = myContext.getAssets().open(DB_NAME);
        DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();
        OutputStream myOutput = new FileOutputStream(DB_PATH);
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
        Log.w("путь к базе, copy", DB_PATH);
        // заполняем данные о оценке и избранном из старой базы в новую
        if (databaseMustBeUpgraded) {
            DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();
            SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
            // добавление информации по оценкам в новую базу
            ContentValues cv = new ContentValues();
            // These are the values from the last row onUpgrade read. If that table had no rows
            // they are still null. The update always targets the row whose _id is 1.
            cv.put(UID, id);
            cv.put(OZENKA, ozenka);
            cv.put(DA, da);
            cv.put(NET, net);
            cv.put(KOLVO, kolvo);
            db.update(TABLE_NAME_USER, cv, UID + "=?", new String[]{String.valueOf(1)});
            cv.clear();
            // добавление информации по избранному в новую базу через массив
            cv.put(ISBRAN, 1);
            // Favourites are matched by Russian name. A drug renamed in the new file loses its
            // mark, and every row sharing a saved name gets marked.
            for (int i = 0; i < namerusMassiv.size(); i++) {
                db.update(TABLE_NAME, cv, NAMERUS + "=?", new String[]{namerusMassiv.get(i)});
                System.out.println(i + " - " + namerusMassiv.size());
            }
            cv.clear();
            db.close();
            Log.w("путь к базе, copy1-2", "выполнено");
        }
        databaseMustBeUpgraded = false;
        Log.w("путь к базе, copy2", DB_PATH);
    }


    /**
     * Создаем базу: если её нет, копируем из assets
     */
    private void createDataBase() throws IOException {
        Log.w("путь к базе, Create1", DB_PATH);
        boolean dbExist = checkDataBase();
        Log.w("путь к базе, Create2", DB_PATH);
        DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();
        if (dbExist) {                                          //база существует
            Log.w("путь к базе, Create3", DB_PATH);
            // Opening through the helper compares the stored version with DATABASE_VERSION. This
            // is where onUpgrade, and with it the copy, can run.
            this.getWritableDatabase();
        } else {                                                //база не существует
            Log.w("путь к базе, Create4", DB_PATH);
            // Lets the helper create the databases folder and an empty file so FileOutputStream
            // has a place to write. It is closed before the file is overwritten. The copied file
            // keeps the version stored in it, and that stored version decides whether a later open
            // upgrades.
            this.getReadableDatabase();
            this.close();
            try {
                this.copyDataBase();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }


    /**
     * При обновлении версии удаляем базу и копируем новую из assets
     */
    private void deleteDatabase() {
        DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();
        File db = new File(DB_PATH);
        Log.w("путь к базе, delete", DB_PATH);
        if (db.exists()) {
            // The result of delete is ignored; the copy below overwrites the path either way.
            db.delete();
        }
        try {
            // Unlike createDataBase, a failed copy here is only printed, and the upgrade carries
            // on.
            copyDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Открываем базу
     */
    SQLiteDatabase openDataBase() throws SQLException {
        // Если база еще не открыта, то создаем
        if (myDataBase == null) {
            // The first call may copy or upgrade the file inside createDataBase before this direct
            // open.
            try {
                Log.w("путь к базе, open1", DB_PATH);
                createDataBase();
                Log.w("путь к базе, open2", DB_PATH);
                DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();
                // Opened directly, not through the helper, which is why close() shuts this handle
                // as well as the helper's own.
                myDataBase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (IOException e) {
                // не удалось открыть базу
            }
        }
        return myDataBase;
    }


    /**
     * Закрываем базу по завершению работы.
     */
    @Override
    public synchronized void close() {
        Log.w("путь к базе, close", DB_PATH);
        if (myDataBase != null)
            myDataBase.close();
        super.close();
    }


    /**
     * метод onCreate можно не рассматривать: он выполнится только если система не обнаружит базу
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }


    /**
     * При обновлении версии программы, переносим данные по оценкам и избранному в массив,
     * удаляем старую базу и копируем новую из assets
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("путь к базе, onUpgrade", "0");
        // Only a rise in version saves the marks and replaces the file.
        if (newVersion > oldVersion) {
            this.databaseMustBeUpgraded = true;
            Log.w("путь к базе, onUpgrade", "1");
            Cursor c = db.query(TABLE_NAME, new String[]{ISBRAN, NAMERUS}, null, null, null, null, null);
            while (c.moveToNext()) {                                   //заносим данные в массив по избранному
                Integer isBran = c.getInt(c.getColumnIndex(ISBRAN));
                // Only rows whose isbran is exactly 1 count as favourites.
                if (isBran == 1) {
                    String namerus = c.getString(c.getColumnIndex(NAMERUS));
                    namerusMassiv.add(namerus);
                }
            }
            c.close();
            Cursor cursor = db.query(TABLE_NAME_USER, new String[]{UID, OZENKA, DA, NET, KOLVO}, null, null, null, null, null);
            // Each row overwrites the fields, so only the last row's values survive.
            while (cursor.moveToNext()) {                                   //запоминаем данные по оценке для переноса в новую базу
                this.id = cursor.getInt(cursor.getColumnIndex(UID));
                this.ozenka = cursor.getInt(cursor.getColumnIndex(OZENKA));
                this.da = cursor.getInt(cursor.getColumnIndex(DA));
                this.net = cursor.getInt(cursor.getColumnIndex(NET));
                this.kolvo = cursor.getInt(cursor.getColumnIndex(KOLVO));
            }
            cursor.close();
            // db stays open: SQLiteOpenHelper still stamps the new version on it and ends its
            // transaction. The flag above is already true, so the saved marks are applied during
            // the copy that deleteDatabase makes.
            System.out.println("количество - " + this.kolvo + "; размер массива - " + this.namerusMassiv.size());
            deleteDatabase();
            Log.w("база удалена", "база удалена");
        }
    }
}
