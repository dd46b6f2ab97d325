/*
 * Supplies the rows of a word list backed by an ArrayList of Word, and on the last row adds a
 * panel that launches the practice games. The constructor loads every word's raw sound into the
 * shared SoundPlayer and counts how many words have one, and that count later decides which voice
 * games appear. Each row is filled and wired like the standalone word card: a play button through
 * AdapterSoundListener, a heart bound to FavoritesStore, and a popup menu for ask-me, share and
 * report. One answer dialog is kept per adapter. In letters mode the heart is hidden, and the
 * panel offers only the letter writing game, and then only when showLetterGames is set.
 */
package lorvivio.learngerman;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class WordsAdapter extends ArrayAdapter<Word> {
    /**
     * AdapterSoundListener plays through this player. The constructor loads every row's sound into
     * it before any row is shown.
     */
    SoundPlayer player;
    FavoritesStore favorites;
    boolean lettersMode;
    /**
     * List size taken once at construction. getItemViewType compares positions against it to find
     * the last row.
     */
    int wordCount;
    /**
     * Number of words whose sound name resolves to a raw resource. Words sharing one sound are
     * each counted, so this counts words, not files.
     */
    int audioCount = 0;
    /**
     * The same list handed to ArrayAdapter, also passed whole to each game screen.
     */
    ArrayList<Word> words;

    boolean showLetterGames;


    /**
     * lettersMode is on only when category is the letters category exactly. In that mode
     * favorites are hidden and only the letters game panel can appear.
     */
    WordsAdapter(Context context, ArrayList<Word> words, SoundPlayer player, String category, boolean showLetterGames) {
        // The list becomes the ArrayAdapter's backing data, so getItem reads from the same list
        // that words holds.
        super(context, 0, words);
        this.wordCount = words.size();
        this.words = words;
        lettersMode = category.equals(WordRepository.LETTERS);
        // The store comes from its getInstance factory on this adapter's Context rather than being
        // passed in.
        favorites = FavoritesStore.getInstance(context);
        this.showLetterGames = showLetterGames;

        this.player = player;
        // preload every available sound and count them
        for(Word w : words){
            String soundName = w.getSoundName();
            if(soundName != null && !soundName.isEmpty()){
                int resourceId = getContext().getResources()
                                        .getIdentifier(soundName,
                                                        "raw",
                                                        getContext().getPackageName());
                // A resource id of 0 means no raw file has that name. Such words are neither
                // loaded nor counted, and their rows later hide the play button.
                if(resourceId != 0) {
                    player.load(resourceId);
                    ++audioCount;
                }
            }
        }
    }

    /**
     * Built on the first ask-me from any row, then reused for every row of this adapter. Its
     * cancel view only hides it, so the instance and its wiring survive between uses.
     */
    Dialog answerDialog = null;

    @Override
    public int getViewTypeCount() {
        // Type 0 marks the last row, which may carry the games panel, and type 1 marks every other
        // row, so the list keeps the two row shapes apart when recycling.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with five words, position 4 is type 0 and positions 0 to 3 are type 1.
        if (position == wordCount - 1)
            return 0;
        else
            return 1;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Word currentWord = getItem(position);
        // A new row is inflated on every call and convertView is not used, so each row's listeners
        // are bound to the word at this position.
        View listItemView = LayoutInflater.from(getContext()).inflate(R.layout.words_list, parent, false);
        final TextView wordTextView = (TextView) listItemView.findViewById(R.id.wordTextView);
        final TextView meaningTextView = (TextView) listItemView.findViewById(R.id.meaningTextView);
        final TextView pronounceTextView = (TextView) listItemView.findViewById(R.id.pronounceTextView);
        ImageButton wordSound = (ImageButton) listItemView.findViewById(R.id.playSoundImageView);

        String text;

        // A null word or meaning keeps the layout's text. Other values are trimmed, which also
        // trims what share, report and ask-me later read back from these views.
        text = currentWord.getWord();
        if (text != null)
            wordTextView.setText(text.trim());

        text = currentWord.getMeaning();
        if (text != null)
            meaningTextView.setText(text.trim());

        text = currentWord.getPronunciation();
        if (text != null && !text.isEmpty()) {
            pronounceTextView.setText(text.trim());
        }else pronounceTextView.setVisibility(View.GONE);


        text = currentWord.getSoundName();
        int resourceId;
        // getIdentifier yields 0 for an unknown name, which hides the play button. The constructor
        // made the same lookup, so for words present at construction a shown button plays a sound
        // that was already loaded.
        if(text != null && !text.isEmpty()
                && (resourceId = getContext().getResources().getIdentifier(text,"raw",getContext().getPackageName())) != 0){
            AdapterSoundListener soundListener = new AdapterSoundListener();
            soundListener.setResourceId(resourceId);
            wordSound.setOnClickListener(soundListener);

            // slower-speed listener, created but not attached to any view
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                soundListener = new AdapterSoundListener(0.9f);
                soundListener.setResourceId(resourceId);
            }
        }
        else wordSound.setVisibility(View.GONE);

        final ImageButton likeButton = (ImageButton) listItemView.findViewById(R.id.likeUnlikeWordIB);
        // In letters mode no heart is shown and the store is not read for the row.
        if(lettersMode)
            likeButton.setVisibility(View.GONE);
        else {
            likeButton.setBackgroundResource(favorites.isFavorite(currentWord.getWord()) ?
                    R.drawable.filled_heart : R.drawable.empty_heart);
            likeButton.setTag(currentWord.getWord());
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The saved state is fetched at click time for the word kept in the tag. A
                    // saved word gets the empty heart and is removed, and an unsaved one gets the
                    // filled heart and is added.
                    boolean isSaved = favorites.isFavorite((String) view.getTag());
                    if (isSaved) {
                        view.setBackgroundResource(R.drawable.empty_heart);
                        Toast.makeText(view.getContext(), "تم ازالة الكلمة من المفضلة"
                                , Toast.LENGTH_SHORT).show();
                    } else {
                        view.setBackgroundResource(R.drawable.filled_heart);
                        Toast.makeText(view.getContext(), "تم اضافة الكلمة الى المفضلة"
                                , Toast.LENGTH_SHORT).show();
                    }
                    favorites.setFavorite((String) view.getTag(), !isSaved);
                }
            });
        }

        final ImageButton moreButton = (ImageButton) listItemView.findViewById(R.id.moreIB);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup anchored to the more button is built on each tap.
                PopupMenu popupMenu = new PopupMenu(getContext(), moreButton);
                popupMenu.getMenuInflater().inflate(R.menu.word_popup_menu, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        int id = menuItem.getItemId();
                        // The adapter's Context, not the clicked view's, serves the dialog, the
                        // intents and the toasts below.
                        Context context = getContext();
                        if(id == R.id.askMe) {
                            // Only the first ask-me builds the dialog. Later ones skip straight to
                            // recording the word and showing it again.
                            if (answerDialog == null) {
                                answerDialog = new Dialog(context);
                                answerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                answerDialog.setContentView(R.layout.answer_dialog_layout);
                                answerDialog.setCancelable(false);
                                answerDialog.setCanceledOnTouchOutside(false);
                                answerDialog.getWindow().setGravity(Gravity.CENTER);
                                answerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                answerDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // hide keeps the dialog object, so answerDialog stays set
                                        // and the next ask-me reuses it.
                                        answerDialog.hide();
                                    }
                                });

                                // The answer layout's next section is hidden because this dialog
                                // only informs the user.
                                answerDialog.findViewById(R.id.nextLL).setVisibility(View.GONE);
                                TextView info = (TextView) answerDialog.findViewById(R.id.body);
                                info.setText("غدا سيظهر إشعار في أعلى الشاشة يسألك عن معنى الكلمة");

                            }
                            // The word is added to the ask-me list every time the item is chosen,
                            // even when the dialog was built earlier.
                            favorites.addAskMeWord(wordTextView.getText().toString());
                            answerDialog.show();

                            return true;
                        }else if(id == R.id.shareWord){
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            String shareBody = "معنى كلمة " + wordTextView.getText() + " هو " + meaningTextView.getText() + "\n";
                            shareBody += "للمزيد من الكلمات من خلال تطبيق " + context.getString(R.string.app_name) + " على الرابط\n";
                            shareBody += context.getString(R.string.applink);
                            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,context.getString(R.string.sharingSubject)
                                    + context.getString(R.string.app_name));
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                            context.startActivity(Intent.createChooser(sharingIntent,context.getString(R.string.sharingChooserTitle)));

                            return true;
                        }else if(id == R.id.reportWord){
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            // The message/rfc822 type asks for apps that handle email messages.
                            // The recipient comes from a string resource.
                            emailIntent.setType("message/rfc822");
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.contactEmail)});
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.reportWordContactSubject)
                                    + " "
                                    + context.getString(R.string.app_name));
                            String extraText = "الكلمة هي: " + wordTextView.getText() + "\n";
                            extraText += "المعنى هو: " + meaningTextView.getText() + "\n";
                            // The pronunciation is read from its view even when that view was
                            // hidden, in which case this line carries the layout's own text.
                            extraText += "طريقة اللفظ هي: " + pronounceTextView.getText() + "\n";
                            extraText += "الخطأ هو:";
                            emailIntent.putExtra(Intent.EXTRA_TEXT, extraText);
                            // If starting the chooser throws ActivityNotFoundException, a short
                            // toast replaces it and the click still returns true.
                            try {
                                context.startActivity(Intent.createChooser(emailIntent, context.getResources().getString(R.string.chooserTitle)));
                            }catch (ActivityNotFoundException android_act_notfound_ex){
                                Toast.makeText(context,context.getString(R.string.chooserProblem),Toast.LENGTH_SHORT).show();
                            }

                            return true;
                        }
                        return this.onMenuItemClick(menuItem);
                    }
                });

                popupMenu.show();

            }
        });

        // the last row also carries the games panel
        if(getItemViewType(position) == 0 && words.size() >3) {
            // The panel needs more than three words. With 3 words no panel appears, and with 4 the
            // row at position 3 gets it. In letters mode without showLetterGames, viewToAdd stays
            // null and the plain row is returned.
            View viewToAdd = null;
            if (lettersMode) {
                if(showLetterGames) {
                    viewToAdd = LayoutInflater.from(getContext()).inflate(R.layout.letters_games, parent, false);
                    viewToAdd.findViewById(R.id.write_letter_game).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getContext(),WriteLetterGame.class);
                            // The letter writing game is always started at letter A.
                            intent.putExtra("letter","A");
                            getContext().startActivity(intent);
                        }
                    });
                }
            } else {
                viewToAdd = LayoutInflater.from(getContext()).inflate(R.layout.words_games, parent, false);
                viewToAdd.findViewById(R.id.word_meaning_game).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getContext(), WordMeaningGame.class);
                        // The whole list goes through putExtra's Serializable overload, since
                        // ArrayList is Serializable. The other game launches below pass it the
                        // same way.
                        i.putExtra("words",words);
                        getContext().startActivity(i);
                    }
                });

                // The game6CardView card is hidden in every case.
                viewToAdd.findViewById(R.id.game6CardView).setVisibility(View.GONE);


                // Voice games need at least three words with sounds, and the match game needs at
                // least six. Example: an audioCount of 4 shows the voice and voice writing games
                // but hides match, and an audioCount of 2 hides all three.
                if(audioCount>=3){

                    viewToAdd.findViewById(R.id.voice_game).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(getContext(), VoiceGame.class);
                            i.putExtra("words",words);
                            getContext().startActivity(i);
                        }
                    });

                    viewToAdd.findViewById(R.id.voice_write_game).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(getContext(), VoiceWriteGame.class);
                            i.putExtra("words",words);
                            getContext().startActivity(i);
                        }
                    });
                    if(audioCount>=6)
                        viewToAdd.findViewById(R.id.match_game_button).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent(getContext(), MatchGame.class);
                                i.putExtra("words",words);
                                getContext().startActivity(i);
                            }
                        });
                    else viewToAdd.findViewById(R.id.match_game_button).setVisibility(View.GONE);
                }else {
                    viewToAdd.findViewById(R.id.voice_game).setVisibility(View.GONE);
                    viewToAdd.findViewById(R.id.voice_write_game).setVisibility(View.GONE);
                    viewToAdd.findViewById(R.id.match_game_button).setVisibility(View.GONE);
                }

                // Each help button opens its game's video through WordCardUtils.playYoutubeVideo,
                // which shows a toast when no app can open it.
                viewToAdd.findViewById(R.id.match_game_help).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WordCardUtils.playYoutubeVideo(v.getContext(),"GQdR4q7Fvbo");
                    }
                });


                viewToAdd.findViewById(R.id.banner_game_help).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WordCardUtils.playYoutubeVideo(v.getContext(),"fnkOnS-uyf0");
                    }
                });

                // The banner and challenge games need no sounds, so they are wired whatever
                // audioCount is.
                viewToAdd.findViewById(R.id.banner_game).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getContext(), BannerGame.class);
                        i.putExtra("words",words);
                        getContext().startActivity(i);
                    }
                });

                viewToAdd.findViewById(R.id.challenge_game_help).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WordCardUtils.playYoutubeVideo(v.getContext(),"huJh05MUmXQ");
                    }
                });

                viewToAdd.findViewById(R.id.challenge_game).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getContext(), ChallengeActivity.class);
                        i.putExtra("words",words);
                        getContext().startActivity(i);
                    }
                });
            }

            if (viewToAdd != null) {
                // The row and the panel are stacked in a vertical LinearLayout built here. This
                // makes the last row's view a different shape from the others, which is why it has
                // its own view type.
                LinearLayout main = new LinearLayout(getContext());
                main.setOrientation(LinearLayout.VERTICAL);
                main.addView(listItemView);
                main.addView(viewToAdd);
                return main;
            }
        }

        return listItemView;
    }

    /**
     * As an inner class it plays through the adapter's player field. The resource id is 0 until
     * setResourceId is called, and the no-argument constructor plays at speed 1.0.
     */
    class AdapterSoundListener implements View.OnClickListener {
        private float speed;
        private int resourceId;

        public AdapterSoundListener(){
            speed = 1.0f;
        }

        public AdapterSoundListener(float speed){
            this.speed = speed;
        }

        public void setResourceId(int resourceId) {
            this.resourceId = resourceId;
        }

        @Override
        public void onClick(View v) {
            player.play(resourceId,speed);
        }
    }
}
