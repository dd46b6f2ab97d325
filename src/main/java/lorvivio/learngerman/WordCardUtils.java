/*
 * Builds a standalone word card and opens YouTube videos. createWordCard inflates the card layout
 * and fills the word, meaning and pronunciation views. It wires a play button that hands a raw
 * sound resource to the given SoundPlayer through WordSoundListener, and a heart that toggles the
 * word in FavoritesStore. It also wires a popup menu whose items add the word to the ask-me list
 * and show an info dialog, share the word, or open an email report. The static infoDialog is
 * shared by every card built here and is rebuilt only when a card of another Context asks for it.
 */
package lorvivio.learngerman;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

public class WordCardUtils {
    /**
     * The dialog that the ask-me item shows. It is built with the Context of the card whose ask-me
     * item is chosen, rebuilt when a card of another Context asks, and dismissed and dropped when
     * it is closed, so that it never holds a closed screen.
     */
    static Dialog infoDialog;
    /**
     * Returns a detached card that the caller adds to a layout. FavoritesStore is read only when
     * simple is false or when ask-me is chosen. The SoundPlayer is only stored in a listener when
     * the word has a sound, so nothing is preloaded here.
     */
    public static CardView createWordCard(final Context context, final FavoritesStore favorites, SoundPlayer player, Word word, boolean simple) {
        CardView wordCard;
        final TextView wordTextView;
        final TextView meaningTextView;
        final TextView pronounceTextView;
        ImageButton playSoundButton;
        ImageButton likeButton;
        final ImageButton moreButton;

        // With a null parent the root's layout parameters are not applied, so the view that later
        // takes the card decides its size.
        wordCard = (CardView) LayoutInflater.from(context).inflate(R.layout.word_cardview,null);


        wordTextView = (TextView) wordCard.findViewById(R.id.wordTextView);
        meaningTextView = (TextView) wordCard.findViewById(R.id.meaningTextView);
        pronounceTextView = (TextView) wordCard.findViewById(R.id.pronounceTextView);
        playSoundButton = (ImageButton) wordCard.findViewById(R.id.playSoundImageView);

        String text;

        // A null word or meaning leaves the view with the layout's own text. Non-null values are
        // trimmed, so the share and report texts later read back from these views are trimmed too.
        text = word.getWord();
        if (text != null)
            wordTextView.setText(text.trim());

        text = word.getMeaning();
        if (text != null)
            meaningTextView.setText(text.trim());

        text = word.getPronunciation();
        // An empty or missing pronunciation hides its view rather than leaving a blank line.
        if (text != null && !text.isEmpty()) {
            pronounceTextView.setText(text.trim());
        }else pronounceTextView.setVisibility(View.GONE);


        text = word.getSoundName();
        int resourceId;
        // getIdentifier returns 0 when no raw resource has that name, so an unknown sound name
        // hides the button just like a missing one. The assignment inside the condition runs only
        // after both name checks pass, because && short-circuits.
        if(text != null && !text.isEmpty()
                && (resourceId = context.getResources().getIdentifier(text,"raw",context.getPackageName())) != 0){
            WordSoundListener soundListener = new WordSoundListener(player);
            soundListener.setResourceId(resourceId);
            playSoundButton.setOnClickListener(soundListener);

            // slower-speed listener, created but not attached to any view
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                soundListener = new WordSoundListener(player,0.9f);
                soundListener.setResourceId(resourceId);
            }
        }
        else playSoundButton.setVisibility(View.GONE);


        likeButton = (ImageButton) wordCard.findViewById(R.id.likeUnlikeWordIB);
        // Simple cards show no heart, and the favorites store is not read for them.
        if(simple)
            likeButton.setVisibility(View.GONE);
        else {
            likeButton.setBackgroundResource(favorites.isFavorite(word.getWord()) ?
                    R.drawable.filled_heart : R.drawable.empty_heart);
            // The word is kept in the tag so the click handler takes its key from the clicked view
            // itself.
            likeButton.setTag(word.getWord());

            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The state is read from the store at each click, not remembered from build
                    // time, so the toggle follows changes made elsewhere. For a saved word this
                    // gives the empty heart, the removal toast, then setFavorite(word, false).
                    boolean isSaved = favorites.isFavorite((String) view.getTag());
                    if (isSaved) {
                        view.setBackgroundResource(R.drawable.empty_heart);
                        Toast.makeText(view.getContext(),"تم ازالة الكلمة من المفضلة"
                                ,Toast.LENGTH_SHORT).show();
                    } else {
                        view.setBackgroundResource(R.drawable.filled_heart);
                        Toast.makeText(view.getContext(),"تم اضافة الكلمة الى المفضلة"
                                ,Toast.LENGTH_SHORT).show();
                    }
                    favorites.setFavorite((String) view.getTag(), !isSaved);
                }
            });
        }

        moreButton = (ImageButton) wordCard.findViewById(R.id.moreIB);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup anchored to the more button is built on every tap.
                PopupMenu popupMenu = new PopupMenu(context,moreButton);
                popupMenu.getMenuInflater().inflate(R.menu.word_popup_menu,popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        int id = menuItem.getItemId();
                        if(id == R.id.askMe) {
                            // The word comes from the card's view, so it is the trimmed text. It
                            // is recorded before the dialog is shown, whether or not the dialog
                            // already exists.
                            favorites.addAskMeWord(wordTextView.getText().toString());

                            // The dialog's content does not depend on the word, so one instance
                            // can serve every card of the same Context.
                            if(infoDialog == null || ((ContextWrapper) infoDialog.getContext()).getBaseContext() != context){
                                // The Dialog keeps its Context inside a theme wrapper, which is
                                // why the check above compares that wrapper's base Context with
                                // this card's Context.
                                infoDialog = new Dialog(context);
                                infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                infoDialog.setContentView(R.layout.info_dialog_layout);
                                // Back and outside touches do not close the dialog. Only the
                                // cancel view closes it.
                                infoDialog.setCancelable(false);
                                infoDialog.setCanceledOnTouchOutside(false);
                                infoDialog.getWindow().setGravity(Gravity.CENTER);
                                infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                infoDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        infoDialog.dismiss();
                                        infoDialog = null;
                                    }
                                });

                                TextView textView = (TextView) infoDialog.findViewById(R.id.info);
                                textView.setText("غدا سيظهر إشعار في أعلى الشاشة يسألك عن معنى الكلمة");
                            }

                            infoDialog.show();


                            return true;
                        }
                        else if(id == R.id.shareWord){
                            // Subject and body are assembled from the views and string resources,
                            // and the chooser offers any app that accepts plain text.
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
                            // toast is shown and the click still returns true.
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

        return wordCard;
    }

    /**
     * Builds a vnd.youtube URI from the id and starts an ACTION_VIEW intent. When no installed app
     * resolves it, the caught exception becomes a long toast asking the user to install the
     * YouTube app.
     */
    public static void playYoutubeVideo(Context context,String vId){
        try {Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + vId));
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context,"من فضلك قُم بتثبيت تطبيق اليوتيوب حتى تتمكن من مشاهدة الفيديو",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Plays one raw resource at a fixed speed on click. The resource id is 0 until setResourceId
     * is called, so it must be set before the first click. The one-argument constructor uses speed
     * 1.0.
     */
    static class WordSoundListener implements View.OnClickListener {
        private SoundPlayer player;
        private int resourceId;
        private float speed;

        public WordSoundListener(SoundPlayer player) {
            this(player,1.0f);
        }

        public WordSoundListener(SoundPlayer player,float speed){
            this.player = player;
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
