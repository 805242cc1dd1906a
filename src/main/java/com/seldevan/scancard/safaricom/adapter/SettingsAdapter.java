/*
 * Renders a settings screen from a mixed list of objects, choosing each row's layout from the
 * item's runtime class. Label, checkbox and icon rows are filled from their items in
 * onBindViewHolder. The digit-length picker and the prefix/suffix row ignore their items: they
 * build and load themselves in their holder constructors and save straight to PrefsStore. Checkbox
 * toggles write booleans into the default preferences under a key picked from the checkbox text,
 * including the beep key BeepPlayer reads. Icon rows run rate, feedback, privacy or about actions
 * by matching their label against string resources.
 */
package com.seldevan.scancard.safaricom.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.seldevan.scancard.safaricom.MySetting;
import com.seldevan.scancard.safaricom.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Display order is list order; element classes decide row types through getItemViewType.
     */
    private List<Object> items;
    private Context context;
    /**
     * Assigned when a CheckBoxViewHolder is built, so it is set before any checkbox listener that
     * uses it can fire.
     */
    private SharedPreferences preferences;

    public SettingsAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    //Highlight text
    private void highlightText(TextView tv) {
        // Uses the same red, size-16 style as highlightSelected's selected state, so the first
        // length button looks chosen when the picker first appears.
        tv.setTextColor(context.getResources().getColor(R.color.red));
        tv.setTextSize(16);
    }

    //highlight selected number of digits
    private void highlightSelected(TextView[] buttons, int pos, int length) {
        // Every button below length is reset to the plain style before pos is marked; callers pass
        // buttons.length, so exactly one button ends up highlighted.
        for (int i = 0; i < length; i++) {
            buttons[i].setTextColor(context.getResources().getColor(R.color.text_in_settings));
            buttons[i].setTypeface(null, Typeface.NORMAL);
            buttons[i].setTextSize(15);
        }
        buttons[pos].setTextColor(context.getResources().getColor(R.color.red));
        buttons[pos].setTextSize(16);
    }

    //To rate an app
    private void rateApp() {
        // The market scheme opens the store app on this package's page when a handler exists.
        final Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
        // These flags open the store in its own task and document and keep it out of the back
        // history.
        rateAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(rateAppIntent);
        } catch (ActivityNotFoundException e) {
            // Without a market handler, the same page opens as a web link; this intent carries
            // none of the flags above.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    //To get user feedback
    public void sendFeedback() {
        Intent send = new Intent(Intent.ACTION_SEND);
        // message/rfc822 limits the chooser to apps that send email-style messages.
        send.setType("message/rfc822");
        send.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getResources().getString(R.string.admin_email)});
        send.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.feedBack) + " - " + context.getString(R.string.app_name) + " [Android]");
        send.putExtra(Intent.EXTRA_TEXT, "");
        try {
            // With no app able to take the intent, a toast replaces the chooser.
            context.startActivity(Intent.createChooser(send, context.getResources().getString(R.string.select_app)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, context.getResources().getString(R.string.email_not_setup), Toast.LENGTH_SHORT).show();
        }
    }

    public void openPrivacyPolicy() {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(context.getResources().getString(R.string.url_privacy_policy))));
    }

    void showAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The message is the app name, a newline, then the about text; the close button and back
        // both dismiss.
        builder.setMessage(context.getResources().getString(R.string.app_name) + "\n" + context.getResources().getString(R.string.message_about_us))
                .setTitle(context.getResources().getString(R.string.about_us))
                .setCancelable(true)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(context.getResources().getString(R.string.close),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }
                );
        AlertDialog infoDialog = builder.create();
        infoDialog.show();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in this order and the first match wins; a class outside these five gets -1.
        if (items.get(position) instanceof HorizontalScrollView) {
            return 0;
        } else if (items.get(position) instanceof EditText) {
            return 1;
        } else if (items.get(position) instanceof String) {
            return 2;
        } else if (items.get(position) instanceof CheckableItem) {
            return 3;
        } else if (items.get(position) instanceof IconItem) {
            return 4;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                //ScrollViewHolder binds itself in its constructor
                break;
            case 1:
                //EditTextViewHolder binds itself in its constructor
                break;
            case 2:
                //LabelViewHolder
                ((LabelViewHolder) holder).label.setText(items.get(position).toString());
                break;
            case 3:
                //CheckBoxViewHolder
                final CheckableItem checkable = (CheckableItem) items.get(position);
                final CheckBoxViewHolder checkBoxHolder = (CheckBoxViewHolder) holder;
                checkBoxHolder.checkBox.setText(checkable.getTitle());
                // The listener from a reused holder's earlier bind is taken off first, so
                // showing this row's value saves nothing.
                checkBoxHolder.checkBox.setOnCheckedChangeListener(null);
                checkBoxHolder.checkBox.setChecked(checkable.isChecked());

                checkBoxHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        checkable.setChecked(checked);
                        // The checkbox's visible text selects the preference key: beep and vibrate
                        // must match in full, ignoring case, while call-in-app only has to appear
                        // within the text, case-sensitively. Text matching none of them updates
                        // only the item.
                        if (checkBoxHolder.checkBox.getText().toString().equalsIgnoreCase(context.getString(R.string.beep))) {
                            // commit writes at once, so a BeepPlayer.refresh that runs afterwards
                            // reads the new value.
                            preferences.edit().putBoolean("preferences_play_beep", checked).commit();
                        } else if (checkBoxHolder.checkBox.getText().toString().equalsIgnoreCase(context.getString(R.string.vibrate))) {
                            preferences.edit().putBoolean("preferences_vibrate", checked).commit();
                        } else if (checkBoxHolder.checkBox.getText().toString().contains(context.getString(R.string.call_in_app))) {
                            preferences.edit().putBoolean("preferences_call_in_app", checked).commit();
                        }
                    }
                });

                break;
            case 4:
                //ItemViewHolder
                final IconItem item = (IconItem) items.get(position);
                final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.image.setImageDrawable(item.getIcon());
                itemViewHolder.text.setText(item.getLabel());
                break;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        switch (viewType) {
            case 0:
                //ScrollViewHolder
                view = inflater.inflate(R.layout.setting_item_hsv, viewGroup, false);
                viewHolder = new ScrollViewHolder(view);
                break;
            case 1:
                //EditTextViewHolder
                view = inflater.inflate(R.layout.setting_item_edittext, viewGroup, false);
                viewHolder = new EditTextViewHolder(view);
                break;
            case 2:
                //LabelViewHolder
                view = inflater.inflate(R.layout.setting_item_label, viewGroup, false);
                viewHolder = new LabelViewHolder(view);
                break;
            case 3:
                //CheckBoxViewHolder
                view = inflater.inflate(R.layout.setting_item_checkbox, viewGroup, false);
                viewHolder = new CheckBoxViewHolder(view);
                break;
            case 4:
                //ItemViewHolder
                view = inflater.inflate(R.layout.setting_item_tv_button, viewGroup, false);
                viewHolder = new ItemViewHolder(view);
                break;
        }
        return viewHolder;
    }

    public class ScrollViewHolder extends RecyclerView.ViewHolder {

        private HorizontalScrollView scrollView;
        PrefsStore prefsStore;

        public ScrollViewHolder(View v) {
            super(v);
            scrollView = v.findViewById(R.id.hsv);
            // Each new holder gets its own PrefsStore, but all of them share the same default
            // preferences.
            prefsStore = new PrefsStore(context);

            LinearLayout buttonContainer = v.findViewById(R.id.btnLay);
            scrollView.setSmoothScrollingEnabled(true);
            scrollView.smoothScrollTo(0, 0);
            scrollView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_right));
            // A mutable copy of list_config is needed because the saved choice is moved to the
            // front below.
            List<String> hsvList = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.list_config)));

            //move the saved length to the front of the list
            int len = prefsStore.readInt(PrefsStore.KEY_LENGTH_OF_NUMBER);
            // readInt returns -1 when nothing was saved; that, like any value outside 10 to 20,
            // reaches the default branch and is stored as 1020.
            if (len != 1020) {
                switch (len) {
                    case 10:
                        // Moves the first entry containing the digits to index 0. For [A, B, "10
                        // x"] the add gives ["10 x", A, B, "10 x"], and removing i+1 = 3 drops the
                        // shifted original, giving ["10 x", A, B].
                        for (int i = 0; i < hsvList.size(); i++) {
                            if (hsvList.get(i).contains("10")) {
                                hsvList.add(0, hsvList.get(i));
                                hsvList.remove(i + 1);
                                break;
                            }
                        }
                        // Writes back the value just read, leaving the stored length unchanged.
                        prefsStore.writeInt(PrefsStore.KEY_LENGTH_OF_NUMBER, 10);
                        break;
                    case 11:
                        for (int i = 0; i < hsvList.size(); i++) {
                            if (hsvList.get(i).contains("11")) {
                                hsvList.add(0, hsvList.get(i));
                                hsvList.remove(i + 1);
                                break;
                            }
                        }
                        prefsStore.writeInt(PrefsStore.KEY_LENGTH_OF_NUMBER, 11);
                        break;
                    case 12:
                        for (int i = 0; i < hsvList.size(); i++) {
                            if (hsvList.get(i).contains("12")) {
                                hsvList.add(0, hsvList.get(i));
                                hsvList.remove(i + 1);
                                break;
                            }
                        }
                        prefsStore.writeInt(PrefsStore.KEY_LENGTH_OF_NUMBER, 12);
                        break;
                    case 13:
                        for (int i = 0; i < hsvList.size(); i++) {
                            if (hsvList.get(i).contains("13")) {
                                hsvList.add(0, hsvList.get(i));
                                hsvList.remove(i + 1);
                                break;
                            }
                        }
                        prefsStore.writeInt(PrefsStore.KEY_LENGTH_OF_NUMBER, 13);
                        break;
                    case 14:
                        for (int i = 0; i < hsvList.size(); i++) {
                            if (hsvList.get(i).contains("14")) {
                                hsvList.add(0, hsvList.get(i));
                                hsvList.remove(i + 1);
                                break;
                            }
                        }
                        prefsStore.writeInt(PrefsStore.KEY_LENGTH_OF_NUMBER, 14);
                        break;
                    case 15:
                        for (int i = 0; i < hsvList.size(); i++) {
                            if (hsvList.get(i).contains("15")) {
                                hsvList.add(0, hsvList.get(i));
                                hsvList.remove(i + 1);
                                break;
                            }
                        }
                        prefsStore.writeInt(PrefsStore.KEY_LENGTH_OF_NUMBER, 15);
                        break;
                    case 16:
                        for (int i = 0; i < hsvList.size(); i++) {
                            if (hsvList.get(i).contains("16")) {
                                hsvList.add(0, hsvList.get(i));
                                hsvList.remove(i + 1);
                                break;
                            }
                        }
                        prefsStore.writeInt(PrefsStore.KEY_LENGTH_OF_NUMBER, 16);
                        break;
                    case 17:
                        for (int i = 0; i < hsvList.size(); i++) {
                            if (hsvList.get(i).contains("17")) {
                                hsvList.add(0, hsvList.get(i));
                                hsvList.remove(i + 1);
                                break;
                            }
                        }
                        prefsStore.writeInt(PrefsStore.KEY_LENGTH_OF_NUMBER, 17);
                        break;
                    case 18:
                        for (int i = 0; i < hsvList.size(); i++) {
                            if (hsvList.get(i).contains("18")) {
                                hsvList.add(0, hsvList.get(i));
                                hsvList.remove(i + 1);
                                break;
                            }
                        }
                        prefsStore.writeInt(PrefsStore.KEY_LENGTH_OF_NUMBER, 18);
                        break;
                    case 19:
                        for (int i = 0; i < hsvList.size(); i++) {
                            if (hsvList.get(i).contains("19")) {
                                hsvList.add(0, hsvList.get(i));
                                hsvList.remove(i + 1);
                                break;
                            }
                        }
                        prefsStore.writeInt(PrefsStore.KEY_LENGTH_OF_NUMBER, 19);
                        break;
                    case 20:
                        for (int i = 0; i < hsvList.size(); i++) {
                            if (hsvList.get(i).contains("20")) {
                                hsvList.add(0, hsvList.get(i));
                                hsvList.remove(i + 1);
                                break;
                            }
                        }
                        prefsStore.writeInt(PrefsStore.KEY_LENGTH_OF_NUMBER, 20);
                        break;
                    default:
                        // Unrecognised or missing lengths are replaced by 1020 and the list keeps
                        // resource order.
                        prefsStore.writeInt(PrefsStore.KEY_LENGTH_OF_NUMBER, 1020);
                }
            } else {
                // A stored 1020 also keeps resource order, so the first list_config entry leads.
                prefsStore.writeInt(PrefsStore.KEY_LENGTH_OF_NUMBER, 1020);
            }
            // After the reordering, index 0 holds the saved choice, or the first list_config entry
            // for 1020, and that button is the one highlighted once the loop ends.
            final int sizeHsv = hsvList.size();
            final TextView[] buttons = new TextView[sizeHsv];

            int i;
            for (i = 0; i < sizeHsv; i++) {
                buttons[i] = new TextView(context);
                buttons[i].setText(hsvList.get(i));
                buttons[i].setTextSize(15);

                buttons[i].setTextColor(context.getResources().getColor(R.color.text_in_settings));
                // Copying i into a final local gives each click listener its own button index.
                final int value = i;
                buttons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //scroll view when item is clicked
                        final int scrollX = (buttons[value].getLeft() - (MySetting.screenWidth / 2))
                                + buttons[value].getWidth() / 2;
                        // Centres the clicked button on screen: left 600, screen width 1080 and
                        // button width 120 give 600 - 540 + 60 = 120.
                        scrollView.smoothScrollTo(scrollX, 0);
                        scrollView.setSmoothScrollingEnabled(true);

                        // Visual selection happens before the save, so the highlight changes even
                        // when no length matches.
                        highlightSelected(buttons, value, buttons.length);
                        //save the selected length into sharedPreference
                        String strValue = buttons[value].getText().toString();
                        // Compares against the resource array rather than hsvList, because hsvList
                        // may have been reordered; text containing list_config's first entry saves
                        // 1020.
                        if (strValue.contains(Arrays.asList(context.getResources().getStringArray(R.array.list_config)).get(0))) {
                            prefsStore.writeInt(PrefsStore.KEY_LENGTH_OF_NUMBER, 1020);
                        } else if (strValue.contains("10")) {
                            prefsStore.writeInt(PrefsStore.KEY_LENGTH_OF_NUMBER, 10);
                        } else if (strValue.contains("11")) {
                            prefsStore.writeInt(PrefsStore.KEY_LENGTH_OF_NUMBER, 11);
                        } else if (strValue.contains("12")) {
                            prefsStore.writeInt(PrefsStore.KEY_LENGTH_OF_NUMBER, 12);
                        } else if (strValue.contains("13")) {
                            prefsStore.writeInt(PrefsStore.KEY_LENGTH_OF_NUMBER, 13);
                        } else if (strValue.contains("14")) {
                            prefsStore.writeInt(PrefsStore.KEY_LENGTH_OF_NUMBER, 14);
                        } else if (strValue.contains("15")) {
                            prefsStore.writeInt(PrefsStore.KEY_LENGTH_OF_NUMBER, 15);
                        } else if (strValue.contains("16")) {
                            prefsStore.writeInt(PrefsStore.KEY_LENGTH_OF_NUMBER, 16);
                        } else if (strValue.contains("17")) {
                            prefsStore.writeInt(PrefsStore.KEY_LENGTH_OF_NUMBER, 17);
                        } else if (strValue.contains("18")) {
                            prefsStore.writeInt(PrefsStore.KEY_LENGTH_OF_NUMBER, 18);
                        } else if (strValue.contains("19")) {
                            prefsStore.writeInt(PrefsStore.KEY_LENGTH_OF_NUMBER, 19);
                        } else if (strValue.contains("20")) {
                            prefsStore.writeInt(PrefsStore.KEY_LENGTH_OF_NUMBER, 20);
                        } else {
                            prefsStore.writeInt(PrefsStore.KEY_LENGTH_OF_NUMBER, 1020);
                        }
                    }
                });

                // Buttons are added in hsvList order, so the saved choice appears leftmost.
                buttonContainer.addView(buttons[i]);
            }
            //highlight the first button at start
            highlightText(buttons[0]);
        }
    }

    public class EditTextViewHolder extends RecyclerView.ViewHolder implements TextWatcher {

        private EditText suffixField, prefixField;
        /**
         * Storage keys for the two fields; an empty stored string counts as unset.
         */
        private final String prefixKey = "PREFIX_RECHARGE";
        private final String suffixKey = "SUFFIX_RECHARGE";
        PrefsStore prefsStore;

        public EditTextViewHolder(View v) {
            super(v);
            prefsStore = new PrefsStore(context);

            prefixField = v.findViewById(R.id.txtPrefixInSettings);
            suffixField = v.findViewById(R.id.txtSuffixInSettings);

            // The watcher is attached before the fields are filled, so the setText calls below
            // also run afterTextChanged and save the text.
            prefixField.addTextChangedListener(this);
            suffixField.addTextChangedListener(this);

            //set default ones
            String prefix = prefsStore.readString(prefixKey);
            String suffix = prefsStore.readString(suffixKey);
            // With no stored prefix, the resource default is shown and saved, so later reads find
            // it.
            if (prefix.isEmpty()) {
                prefixField.setText(context.getString(R.string.prefixToRecharge));
                prefsStore.writeString(prefixKey, context.getString(R.string.prefixToRecharge));
            } else
                prefixField.setText(prefsStore.readString(prefixKey));

            if (suffix.isEmpty()) {
                suffixField.setText(context.getString(R.string.suffixToRecharge));
                prefsStore.writeString(suffixKey, context.getString(R.string.suffixToRecharge));
            } else
                suffixField.setText(prefsStore.readString(suffixKey));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Chooses the field to save by comparing the edited text's hash with each field's
            // current text hash; the prefix is checked first.
            int code = s.hashCode();

            // Spaces are removed before saving, so "12 3" is stored as "123" while the field still
            // shows the space.
            if (code == prefixField.getText().hashCode())
                prefsStore.writeString(prefixKey, prefixField.getText().toString().replace(" ", ""));
            else if (code == suffixField.getText().hashCode())
                prefsStore.writeString(suffixKey, suffixField.getText().toString().replace(" ", ""));

        }
    }

    public class LabelViewHolder extends RecyclerView.ViewHolder {

        private TextView label;

        public LabelViewHolder(View v) {
            super(v);
            label = v.findViewById(R.id.label);
        }
    }

    public class CheckBoxViewHolder extends RecyclerView.ViewHolder {

        private CheckBox checkBox;

        public CheckBoxViewHolder(View v) {
            super(v);
            checkBox = v.findViewById(R.id.checkBox);

            // Sets the adapter-wide preferences that every checkbox listener writes through; each
            // new holder reassigns the same default preferences.
            preferences = PreferenceManager.getDefaultSharedPreferences(context);

        }

    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        private TextView text;

        public ItemViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.img_item);
            text = v.findViewById(R.id.tvItem);

            // The listener is set once per holder and reads the label at click time, so a recycled
            // holder acts on whatever label it is currently bound to.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Labels are matched to string resources ignoring case; a label matching none
                    // of them does nothing on click.
                    if (text.getText().toString().equalsIgnoreCase(context.getString(R.string.rate_app))) {
                        rateApp();
                    } else if (text.getText().toString().equalsIgnoreCase(context.getString(R.string.feedBack))) {
                        sendFeedback();
                    } else if (text.getText().toString().equalsIgnoreCase(context.getString(R.string.privacy_policy))) {
                        openPrivacyPolicy();
                    } else if (text.getText().toString().equalsIgnoreCase(context.getString(R.string.about_us))) {
                        showAboutDialog();
                    }
                }
            });
        }
    }
}
