/*
 * Shows one word passed in the intent, with its meaning, pronunciation, sound, favorite heart and
 * a share/report menu, and lets the user set or stop the repeating word-of-the-day alarm. onCreate
 * does all the wiring: it reads the Word from the "word" extra, shows an error when the intent or
 * word is missing and an intro when there are no extras, then sets up the interval spinner, stop
 * toggle, more-words link and ad. The interval and stopped flag live in the shared FavoritesStore,
 * which TodayWordAlarmReceiver reads each time it fires. Alarm changes here build the same
 * broadcast PendingIntent as the receiver, so they cancel or replace its pending alarm.
 */
package lorvivio.learngerman;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

public class TodayWord extends AppCompatActivity {
    /**
     * Created in onCreate and released in onDestroy; it loads the word's raw sound once and plays
     * it on each speaker tap.
     */
    SoundPlayer soundPlayer;
    /**
     * Shared store for favorites, the alarm interval and the stopped flag; every listener below
     * reads it at click time rather than caching values.
     */
    FavoritesStore settings;

    private void showErrorToast(Context context) {
        Toast.makeText(context, getString(R.string.error_message),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Used when there is no intent, or extras exist but hold no Word; it hides the sound and heart
     * buttons but leaves the more button visible.
     */
    private void showErrorView() {
        TextView wordTV = (TextView) findViewById(R.id.wordTextView);
        wordTV.setText(getString(R.string.error_message));
        View soundIcon = findViewById(R.id.playSoundImageView);
        soundIcon.setVisibility(View.GONE);
        ImageButton heartIcon = (ImageButton) findViewById(R.id.likeUnlikeWordIB);
        heartIcon.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.today_word_page);

        Context context = getApplicationContext();

        soundPlayer = new SoundPlayer(context);
        settings = FavoritesStore.getInstance(context);

        // Check for word or no word..
        Intent intent = getIntent();
        if (intent == null) {
            showErrorView();
        } else {
            Bundle bundle = intent.getExtras();
            // No extras at all means the page was opened without a word, so it shows the intro
            // text and hides the sound, heart and more buttons. The meaning and pronunciation
            // views are left untouched.
            if (bundle == null) {
                TextView wordTV = (TextView) findViewById(R.id.wordTextView);
                wordTV.setText(getString(R.string.today_word_intro));
                View soundIcon = findViewById(R.id.playSoundImageView);
                soundIcon.setVisibility(View.GONE);
                ImageButton heartIcon = (ImageButton) findViewById(R.id.likeUnlikeWordIB);
                heartIcon.setVisibility(View.GONE);
                ImageButton moreIB = (ImageButton) findViewById(R.id.moreIB);
                moreIB.setVisibility(View.GONE);
            } else {
                // The key must match the one TodayWordAlarmReceiver uses when it builds the
                // notification intent.
                final Word word = (Word) intent.getSerializableExtra("word");
                if (word == null) {
                    showErrorView();
                } else {
                    // Word
                    final TextView wordTV = (TextView) findViewById(R.id.wordTextView);
                    String str = word.getWord();
                    // A null word leaves the layout's default text; otherwise surrounding
                    // whitespace is trimmed. The share and report actions later read this trimmed
                    // text back from the view.
                    if (str != null) wordTV.setText(str.trim());

                    // Meaning
                    final TextView meaningTV = (TextView) findViewById(R.id.meaningTextView);
                    str = word.getMeaning();
                    if (str != null) meaningTV.setText(str.trim());

                    // Pronounce
                    final TextView pronounceTV = (TextView) findViewById(R.id.pronounceTextView);
                    str = word.getPronunciation();
                    // The emptiness check runs before trimming, so a whitespace-only pronunciation
                    // keeps the view visible with blank text.
                    if (str == null || str.isEmpty()) pronounceTV.setVisibility(View.GONE);
                    else pronounceTV.setText(str.trim());


                    // Sound
                    String soundName = word.getSoundName();
                    // Zero stays the "no sound" marker, because getIdentifier also returns 0 when
                    // no raw resource has that name. For example, a null soundName leaves 0 and
                    // the speaker is hidden below.
                    int soundId = 0;
                    Resources resources = getResources();
                    Context baseContext = getBaseContext();
                    if (soundName != null && !soundName.isEmpty() && resources != null && baseContext != null) {
                        soundId = resources.getIdentifier(soundName, "raw", baseContext.getPackageName());
                    }

                    View speaker = findViewById(R.id.playSoundImageView);

                    if (soundId == 0) {
                        speaker.setVisibility(View.GONE);
                    } else {
                        // The sound is loaded once here so that each tap only plays the already
                        // loaded resource id.
                        soundPlayer.load(soundId);
                        final int soundIdFinal = soundId;
                        speaker.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Full volume; the click reuses the id captured in
                                        // soundIdFinal.
                                        soundPlayer.play(soundIdFinal, 1.0f);
                                    }
                                }
                        );
                        speaker.setVisibility(View.VISIBLE);
                    }

                    // Favorite
                    if (settings != null) {
                        ImageButton heart = (ImageButton) findViewById(R.id.likeUnlikeWordIB);
                        boolean isFavorite = settings.isFavorite(word.getWord());
                        heart.setBackgroundResource(isFavorite ? R.drawable.filled_heart : R.drawable.empty_heart);
                        // The word text is kept on the view as its tag, so the click handler can
                        // look up and change the favorite state for that word.
                        heart.setTag(word.getWord());
                        heart.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Update
                                        boolean isFavorite = settings.isFavorite((String) view.getTag());
                                        String message;
                                        if (isFavorite) {
                                            view.setBackgroundResource(R.drawable.empty_heart);
                                            message = "\u062a\u0645 \u0627\u0632\u0627\u0644\u0629 \u0627\u0644\u0643\u0644\u0645\u0629 \u0645\u0646 \u0627\u0644\u0645\u0641\u0636\u0644\u0629";
                                        } else {
                                            view.setBackgroundResource(R.drawable.filled_heart);
                                            message = "\u062a\u0645 \u0627\u0636\u0627\u0641\u0629 \u0627\u0644\u0643\u0644\u0645\u0629 \u0627\u0644\u0649 \u0627\u0644\u0645\u0641\u0636\u0644\u0629";
                                        }
                                        Toast.makeText(view.getContext(),
                                                message,
                                                Toast.LENGTH_SHORT).show();

                                        // The store is written after the icon and toast are chosen
                                        // from the old state; the new value is its negation.
                                        settings.setFavorite((String) view.getTag(), !isFavorite);
                                    }
                                }
                        );
                    }

                    final ImageButton moreButton = (ImageButton) findViewById(R.id.moreIB);
                    moreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            PopupMenu popup = new PopupMenu(view.getContext(), moreButton);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.word_popup_menu, popup.getMenu());
                            // This page handles share and report only.
                            popup.getMenu().findItem(R.id.askMe).setVisible(false);

                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    int id = item.getItemId();

                                    final Context context = view.getContext();
                                    if (id == R.id.shareWord) {
                                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                        sendIntent.setType("text/plain");
                                        // The text comes from the on-screen views, not the Word
                                        // object, so it holds the trimmed word and meaning.
                                        String shareBody = "\u0645\u0639\u0646\u0649 \u0643\u0644\u0645\u0629 " + wordTV.getText() + " \u0647\u0648 " + meaningTV.getText();
                                        shareBody += "\n";
                                        shareBody += "\u0644\u0644\u0645\u0632\u064a\u062f \u0645\u0646 \u0627\u0644\u0643\u0644\u0645\u0627\u062a \u0645\u0646 \u062e\u0644\u0627\u0644 \u062a\u0637\u0628\u064a\u0642 " + context.getString(R.string.app_name) + " \u0639\u0644\u0649 \u0627\u0644\u0631\u0627\u0628\u0637";
                                        shareBody += "\n";
                                        shareBody += context.getString(R.string.applink);
                                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.sharingSubject) + context.getString(R.string.app_name));
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.sharingChooserTitle)));
                                        return true;
                                    } else if (id == R.id.reportWord) {
                                        Intent i = new Intent(Intent.ACTION_SEND);
                                        // This MIME type limits the chooser to email apps.
                                        // EXTRA_EMAIL must be a String array, even for the single
                                        // contact address.
                                        i.setType("message/rfc822");
                                        i.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.contactEmail)});
                                        i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.reportWordContactSubject) + " " + context.getString(R.string.app_name));

                                        String str = "";
                                        str += "\u0627\u0644\u0643\u0644\u0645\u0629 \u0647\u064a: " + wordTV.getText() + "\n";
                                        str += "\u0627\u0644\u0645\u0639\u0646\u0649 \u0647\u0648: " + meaningTV.getText() + "\n";
                                        str += "\u0637\u0631\u064a\u0642\u0629 \u0627\u0644\u0644\u0641\u0638 \u0647\u064a: " + pronounceTV.getText() + "\n";
                                        str += "\u0627\u0644\u062e\u0637\u0623 \u0647\u0648:";
                                        i.putExtra(Intent.EXTRA_TEXT, str);

                                        // When no app can take the email, an
                                        // ActivityNotFoundException is caught here and a short
                                        // toast is shown instead.
                                        try {
                                            context.startActivity(Intent.createChooser(i, context.getResources().getString(R.string.chooserTitle)));
                                        } catch (ActivityNotFoundException ex) {
                                            Toast.makeText(context, context.getString(R.string.chooserProblem), Toast.LENGTH_SHORT).show();
                                        }
                                        return true;
                                    }
                                    return onMenuItemClick(item);
                                }
                            });
                            popup.show();
                        }
                    });
                }
            }
        }

        // Set spinner value of notification interval
        if (settings != null) {
            final Spinner spinner = (Spinner) findViewById(R.id.todayWordCountSpinner);
            // The stored hours map to spinner positions 24→0, 12→1, 6→2, 3→3, 1→4. Any other value
            // falls to the default and selects position 0; for example, a stored 6 selects
            // position 2.
            int count = settings.getTodayWordIntervalHours();
            int selectedIndex;

            switch (count) {
                case 1:
                    selectedIndex = 4;
                    break;
                case 3:
                    selectedIndex = 3;
                    break;
                case 6:
                    selectedIndex = 2;
                    break;
                case 12:
                    selectedIndex = 1;
                    break;
                case 24:
                default:
                    selectedIndex = 0;
                    break;
            }

            spinner.setSelection(selectedIndex);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                    int countHours;
                    
                    // This mirrors the mapping above in reverse; position 3 gives 3 hours, and an
                    // unknown position gives 24.
                    switch (position) {
                        case 1:
                            countHours = 12;
                            break;
                        case 2:
                            countHours = 6;
                            break;
                        case 3:
                            countHours = 3;
                            break;
                        case 4:
                            countHours = 1;
                            break;
                        default:
                            countHours = 24;
                            break;
                    }

                    // A selection equal to the stored interval, such as the one set by
                    // setSelection above, leaves the alarm as it is. While the word is stopped the
                    // new choice is not saved either, so the spinner can show a value the store
                    // does not hold.
                    if (settings.getTodayWordIntervalHours() != countHours) {
                        if (!settings.isTodayWordStopped()) {
                            // Change the interval only if the word isn't stopped
                            settings.setTodayWordIntervalHours(countHours);
                            // Cancel current pending intent and set another one with the requested time interval setting.
                            Intent myIntent = new Intent(getBaseContext(), TodayWordAlarmReceiver.class);
                            // Same target, request code 0 and flags as the receiver's own alarm
                            // intent, so this matches and cancels the alarm it set. The new alarm
                            // then starts counting from now rather than from the last
                            // notification.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 0, myIntent, 0);
                            AlarmManager alarmManager = (AlarmManager) getBaseContext().getSystemService(ALARM_SERVICE);
                            alarmManager.cancel(pendingIntent);
                            
                            Calendar calendar = Calendar.getInstance();
                            // For example, choosing 3 hours at 09:00 sets the next alarm for
                            // 12:00.
                            calendar.add(Calendar.HOUR_OF_DAY, countHours);
                            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapter) {
                }
            });
        }

        findViewById(R.id.moreWords).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = getBaseContext();
                // When the base context is missing, the error toast is shown through the tapped
                // view's context and no activity is started.
                if (context == null) {
                    showErrorToast(view.getContext());
                    return;
                }
                startActivity(new Intent(context, MainActivity.class));
            }
        });


        LinearLayout stopTodayWord = (LinearLayout) findViewById(R.id.stopTodayWord);
        final TextView stopTodayWordTextView = (TextView) findViewById(R.id.stopTodayWordTV);
        if (settings != null) {
            // The label shows the action a tap will take: "stop" while the alarm chain runs,
            // "start" while it is stopped.
            stopTodayWordTextView.setText(!settings.isTodayWordStopped() ? getResources().getString(R.string.stop_today_word) : getResources().getString(R.string.start_today_word));
            stopTodayWord.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (settings == null) {
                                showErrorToast(view.getContext());
                                return;
                            }

                            // Stopping only sets the flag. An alarm that is already set still
                            // fires, but the receiver returns early and does not schedule another
                            // one, so the chain ends there.
                            if (!settings.isTodayWordStopped()) {
                                // Is running, so should be stopped
                                settings.setTodayWordStopped(true);
                                stopTodayWordTextView.setText(getBaseContext().getResources().getString(R.string.start_today_word));
                            } else if (settings.isTodayWordStopped()) {
                                // Is stopped, so should be running
                                settings.setTodayWordStopped(false);
                                stopTodayWordTextView.setText(getBaseContext().getResources().getString(R.string.stop_today_word));
                                settings.setTodayWordAlarmPending(true);
                                // Notify right now that it's working again
                                Intent myIntent = new Intent(getBaseContext(), TodayWordAlarmReceiver.class);
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 0, myIntent, 0);
                                AlarmManager alarmManager = (AlarmManager) getBaseContext().getSystemService(ALARM_SERVICE);
                                Calendar calendar = Calendar.getInstance();
                                // Adding zero days leaves the calendar at the current time, so the
                                // alarm fires at once. The receiver then posts a word and
                                // schedules the next alarm from the stored interval.
                                calendar.add(Calendar.DAY_OF_WEEK, 0);
                                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                            }
                        }
                    }
            );
        }


        AdView adView = (AdView) findViewById(R.id.adViewInTodayWords);
        // The early return ends onCreate, so this block must stay last or any setup placed after
        // it would be skipped for ad-free users.
        if (AdsConfig.isAdFree()) {
            adView.setVisibility(View.GONE);
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        if (adView != null && adRequest != null) {
            adView.loadAd(adRequest);
        }
    }

    @Override
    protected void onDestroy() {
        // soundPlayer is always created in onCreate, so it can be released here without a null
        // check.
        soundPlayer.release();
        super.onDestroy();
    }

}
