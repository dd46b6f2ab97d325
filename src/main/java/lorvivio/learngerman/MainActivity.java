/*
 * The launcher screen. A spinner of categories from WordRepository fills a list with the chosen
 * category's words through WordsAdapter, and a button opens TodayWord. On creation, the screen
 * schedules the first word-of-the-day broadcast unless one is already pending or the user has
 * stopped it.
 */
package lorvivio.learngerman;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Calendar;

/**
 * The launcher: the categories, the chosen category's words and a way to the word of the day. It
 * arms the first word-of-the-day alarm.
 */
public class MainActivity extends AppCompatActivity {
    SoundPlayer soundPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        soundPlayer = new SoundPlayer(getApplicationContext());
        // A shared singleton; the words file is read only on the first call.
        final WordRepository repository = WordRepository.getInstance(getApplicationContext());

        final ListView wordsList = (ListView) findViewById(R.id.wordsListView);
        Spinner categories = (Spinner) findViewById(R.id.categoriesSpinner);
        categories.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                repository.getCategories()));
        categories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                String category = (String) adapter.getItemAtPosition(position);
                // Sets a new adapter on every selection. The spinner also fires this callback for
                // its initial item, which fills the list at start.
                wordsList.setAdapter(new WordsAdapter(MainActivity.this, repository.getWords(category),
                        soundPlayer, category, true));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        // Opened with no extras, TodayWord is the word-of-the-day settings page.
        findViewById(R.id.todayWordButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, TodayWord.class));
            }
        });

        FavoritesStore settings = FavoritesStore.getInstance(this);
        // The pending flag stops later launches from arming the alarm again while one is set.
        if (!settings.isTodayWordAlarmPending() && !settings.isTodayWordStopped()) {
            // The same PendingIntent as TodayWord and the receiver build, so they can replace it.
            Intent myIntent = new Intent(this, TodayWordAlarmReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, myIntent, 0);
            Calendar calendar = Calendar.getInstance();
            // Example: with the default 24 hours, the alarm fires one day after this launch and
            // wakes the device.
            calendar.add(Calendar.HOUR_OF_DAY, settings.getTodayWordIntervalHours());
            ((AlarmManager) getSystemService(ALARM_SERVICE))
                    .set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            // Recorded after the alarm is set, so the next launch skips this block.
            settings.setTodayWordAlarmPending(true);
        }
    }

    @Override
    protected void onDestroy() {
        soundPlayer.release();
        super.onDestroy();
    }
}
