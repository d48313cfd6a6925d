/*
 * Creates and migrates the app's SQLite database through Android's SQLiteOpenHelper: a profile
 * table seeded with one row of settings, and a notes table. On a fresh install onCreate builds
 * both tables with every column, fills the profile row with defaults and the device language, and
 * adds one welcome note picked by language. On a database older than version 9, onUpgrade instead
 * adds the columns later versions introduced, so the two methods must agree on the final schema.
 */
package com.pridazo.newdiary.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.Locale;

/**
 * Implementing BaseColumns brings in the _ID constant, which matches the _id key column both
 * tables declare.
 */
public class DiaryDbHelper extends SQLiteOpenHelper implements BaseColumns {
    public DiaryDbHelper(Context context){
        // The 9 passed here is compared with the version stored in the file; raising it makes
        // SQLiteOpenHelper call onUpgrade on the next open, and any new column must then be added
        // both in onCreate and in a new step there.
        super(context, "unidiary.db", null, 9);
    }

    /**
     * Runs only when the database file does not exist yet, so an upgraded install never gets the
     * seeded profile row or the welcome note from here and keeps its own rows.
     */
    @Override
    public void onCreate(SQLiteDatabase db){
        // Flags such as fingerprints and notifications are kept as text, and hours and minutes as
        // separate integers; theme and language are also the columns onUpgrade adds for databases
        // before version 6.
        db.execSQL("create table profile (" +
                "_id integer primary key autoincrement, " +
                "password text not null, " +
                "secret text not null, " +
                "fingerprints text not null, " +
                "notifications text not null, " +
                "hours integer, " +
                "minutes integer, " +
                "theme integer, " +
                "language text not null);");

        // The not null text columns get the literal strings 'null' and 'false' rather than SQL
        // NULL, which the constraints would reject; hours is 12, minutes 0, theme 0, and language
        // is the default locale's code at install time, such as "en".
        db.execSQL("insert into profile (" +
                "password, " +
                "secret, " +
                "fingerprints, " +
                "notifications, " +
                "hours, " +
                "minutes, " +
                "theme, " +
                "language) values (" +
                "'null', " +
                "'null', " +
                "'false', " +
                "'false', " +
                "12, " +
                "00, " +
                "0, " +
                "'" + Locale.getDefault().getLanguage() + "');");

        // The welcome note goes through PasswordHasher.encode like user notes, and its message
        // carries <b> tags for toSpanned. Any language other than "en" gets the Russian text.
        db.execSQL("create table notes ("
                + "_id integer primary key autoincrement, "
                + "title text not null, "
                + "message text not null, "
                + "unixtime integer);");

        // кидаем несколько инструкций для новых пользователей
        if (Locale.getDefault().getLanguage().equals("en")) db.execSQL("insert into notes (title, message, unixtime) values ('" + PasswordHasher.encode("Start using UniDiary!") + "', '" + PasswordHasher.encode("Hello, the development team from Acme Studio has very much tried to make this application as simple and convenient for all\u00a0the most necessary features.\n\nAll notes that you create here will be very securely encrypted. We can safely guarantee your security!\n\nTo use the diary to its fullest you should know quite a bit:\n\n<b>— How to edit a note?</b> To change an existing note just swipe it to the right in the list of all notes.\n\n<b>— How to delete a note?</b> To permanently delete an existing note, just swipe it to the left in the list of all notes.\n\n<b>— How to set a password?</b> To protect your diary with a password, open Settings and click Set password, enter your new\u00a0password in the window and click Install.\n\n<b>— How to reset the password?</b> To remove the password from your diary, open Settings and click Change password, leave\u00a0all input fields empty and click Install.\n\nTo contact us, just leave a review for this app on Google Play or write an email to contact@mail.example\n\nIf you like using UniDiary, please rate this application on Google Play.\n\n<b>Thank you for choosing UniDiary!</b>") + "', 1472601600);"); // 31/08/2016 00:00 UTC
        else db.execSQL("insert into notes (title, message, unixtime) values ('" + PasswordHasher.encode("Начни использовать UniDiary!") + "', '" + PasswordHasher.encode("Привет, команда разработчиков из Acme Studio очень постаралась сделать это приложение максимально простым и удобным за счёт только самых необходимых возможностей.\n\nВсе записи, которые ты создаешь здесь - очень надежно зашифрованы. Мы можем спокойно гарантировать тебе безопасность!\n\nЧтобы пользоваться дневником на полную, ты должен знать совсем немного:\n\n<b>— Как отредактировать запись?</b> Чтобы изменить уже существующую запись, просто смахни на ней вправо в списке всех записей.\n\n<b>— Как удалить запись?</b> Чтобы навсегда удалить уже существующую запись, просто смахни на ней влево в списке всех записей.\n\n<b>— Как установить пароль?</b> Чтобы защитить свой дневник паролем, открой Настройки и нажми Установить пароль, в окне введи свой новый пароль и нажми Установить.\n\n<b>— Как сбросить пароль?</b> Чтобы убрать со своего дневника пароль, открой Настройки и нажми Изменить пароль, оставь все поля ввода пустыми и нажми Установить.\n\nЧтобы связаться с нами, просто оставь отзыв к этому приложению в Google Play или напиши письмо на электронный адрес contact@mail.example\n\nЕсли тебе нравится пользоваться UniDiary, оцени нас пожалуйста в Google Play.\n\n<b>Спасибо за выбор UniDiary!</b>") + "', 1472601600);");
    }

    /**
     * The steps are separate ifs, not else-ifs, so an old database takes every step above its
     * version in order: from version 5 it gets theme, language and fingerprints, and from 6 to 8
     * only fingerprints.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        if (oldVersion < 6) { // добавляем столбцы в базу данных
            db.execSQL("alter table profile add column theme integer default 0;");
            // SQLite lets a not null column be added only with a non-null default, so existing
            // rows take the device language at the time of the upgrade, not at install.
            db.execSQL("alter table profile add column language text not null default '" + Locale.getDefault().getLanguage() + "';");
        }

        // Existing rows get 'false', the same text onCreate seeds for new installs.
        if (oldVersion < 9) db.execSQL("alter table profile add column fingerprints text not null default 'false';");
    }
}
