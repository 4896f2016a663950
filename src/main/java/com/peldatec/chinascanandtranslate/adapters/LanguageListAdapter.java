/*
 * Shows a RecyclerView list of languages in two sections: a "last languages" header followed by
 * recently used languages read from preferences, then a second header and every language of
 * AllLanguagesList. updateAdapter rebuilds the recent section and the cached item count;
 * getItemViewType and getLanguagePosition map an adapter position to a header or to an index in
 * AllLanguagesList, and binding turns that index into an id for name, icon and selection arrow.
 * changeList switches between input (OCR) and output mode, and OCR mode hides languages without
 * Google OCR support. Clicking a language row updates the selection and reports its id to the
 * listener.
 */
package com.peldatec.chinascanandtranslate.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.interfaces.LanguagesClickListener;
import com.peldatec.chinascanandtranslate.structures.AllLanguagesList;
import com.peldatec.chinascanandtranslate.utils.SharedPreferencesUtils;

import java.util.ArrayList;

import javax.inject.Inject;

public class LanguageListAdapter extends RecyclerView.Adapter<LanguageListAdapter.LanguagesHolder> {
    private static final int HEADER_LAST_LANGUAGES = 0;
    private static final int HEADER_ALL_LANGUAGES  = 1;
    private static final int LANGUAGE  = 2;
    private Context context;

    /**
     * Holds indexes into allLanguagesList, not language ids, in the order of the preference keys.
     */
    private ArrayList<Integer> listOfLastLanguage = new ArrayList<>();
    /**
     * A language id; the row whose id matches shows the select arrow.
     */
    private int currentSelectedLanguageID;

    private LanguagesClickListener languagesClickListener;

    AllLanguagesList allLanguagesList;

    /**
     * Cached item count, recomputed only by updateAdapter.
     */
    private int viewCount;

    /**
     * Starts false, so the constructor loads the output-language history.
     */
    private boolean isOCR;

    @Inject
    public LanguageListAdapter(Context context, AllLanguagesList allLanguagesList) {
        this.context = context;
        this.allLanguagesList = allLanguagesList;

        updateAdapter();
    }

    /**
     * Reloads the recent languages from the input or output key set, stopping at the first key
     * with no stored id, so later keys are skipped. Example: 2 recent and 50 languages give 2 + 50
     * + 2 = 54 items. It does not notify the RecyclerView itself.
     */
    public void updateAdapter () {
        listOfLastLanguage.clear();
        String[] lastLanguagesKeyList;

        if (isOCR) {
            lastLanguagesKeyList = SharedPreferencesUtils.LAST_INPUT_LANGUAGES_KEYS;
        } else {
            lastLanguagesKeyList = SharedPreferencesUtils.LAST_OUTPUT_LANGUAGES_KEYS;
        }

        for (String languageKey : lastLanguagesKeyList) {
            int lastLanguageId = SharedPreferencesUtils.getInstance(context).getInt(languageKey, -1);

            if (lastLanguageId == -1) {
                break;
            } else {
                listOfLastLanguage.add(allLanguagesList.getLanguagePosition(lastLanguageId));
            }
        }
        viewCount = listOfLastLanguage.size() + allLanguagesList.getLanguageCount() + 2 /* два заголовка*/;
    }

    /**
     * Always records the selected id, but rebuilds and refreshes only when the mode flips; a
     * selection change alone is not redrawn here.
     */
    public void changeList (boolean isOCR, int currentSelectedLanguageID) {
        this.currentSelectedLanguageID = currentSelectedLanguageID;

        if (this.isOCR != isOCR) {
            this.isOCR = isOCR;
            updateAdapter();
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public LanguagesHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId = -1;

        switch (viewType){
            case HEADER_LAST_LANGUAGES:
            case HEADER_ALL_LANGUAGES:
                layoutId = R.layout.adapter_item_header;
                break;
            case LANGUAGE:
                layoutId = R.layout.language_item_title;
                break;
        }

        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);

        return new LanguagesHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull LanguagesHolder holder, int position) {

        switch (getItemViewType(position)){
            case HEADER_LAST_LANGUAGES:
                holder.textView.setText(R.string.lastLanguages);
                break;
            case HEADER_ALL_LANGUAGES:
                holder.textView.setText(R.string.languages);
                break;
            case LANGUAGE:
                int languagePosition = getLanguagePosition(position);
                int languageId = allLanguagesList.getLanguageId(languagePosition);

                holder.textView.setText(allLanguagesList.getName(languageId));
                holder.icon.setImageResource(allLanguagesList.getLanguageIcon(languageId));
                holder.selectArrow.setVisibility(languageId == currentSelectedLanguageID ? View.VISIBLE : View.GONE);
                // In OCR mode, languages without Google OCR stay in the count but become a GONE
                // 0x0 row; layout params are set on every bind because recycled holders may carry
                // the collapsed state.
                if (isOCR) {
                    if (allLanguagesList.getLanguageInfo(languageId).isGoogleOcr()) {
                        holder.itemView.setVisibility(View.VISIBLE);
                        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(
                                RecyclerView.LayoutParams.MATCH_PARENT,
                                RecyclerView.LayoutParams.WRAP_CONTENT
                        ));
                    } else {
                        holder.itemView.setVisibility(View.GONE);
                        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                    }
                } else {
                    holder.itemView.setVisibility(View.VISIBLE);
                    holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT
                    ));
                }
        }
    }

    /**
     * Maps an adapter position to an AllLanguagesList index for language rows: positions 1 to n (n
     * recent entries) read the recent list, later ones skip both headers. With n = 2, position 1
     * gives listOfLastLanguage[0] and position 5 gives 5 - 2 - 2 = 1.
     */
    private int getLanguagePosition (int position) {
        if (position <= listOfLastLanguage.size()) {
            return listOfLastLanguage.get(position - 1);
        } else {
            return position - listOfLastLanguage.size() - 2 /* два заголовка */;
        }
    }

    public void setLanguagesClickListener(LanguagesClickListener languagesClickListener) {
        this.languagesClickListener = languagesClickListener;
    }

    /**
     * Position 0 is the first header and n + 1 the second, where n is the recent count; with n = 2
     * the second header sits at 3.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER_LAST_LANGUAGES;
        }

        if (position == listOfLastLanguage.size() + 1) {
            return HEADER_ALL_LANGUAGES;
        }

        return LANGUAGE;
    }

    @Override
    public int getItemCount() {
        return viewCount;
    }


    /**
     * Header holders bind only textView; icon, selectArrow, this class's own itemView field and
     * the click listener are set only for language rows.
     */
    public class LanguagesHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;
        ImageView icon;
        ImageView selectArrow;

        View itemView;

        LanguagesHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            switch (viewType){
                case HEADER_LAST_LANGUAGES:
                case HEADER_ALL_LANGUAGES:
                    this.textView = itemView.findViewById(R.id.settings_fragment_adapter_text);
                    break;
                case LANGUAGE:
                    this.textView = itemView.findViewById(R.id.languageTitle);
                    this.icon = itemView.findViewById(R.id.languageIcon);
                    this.selectArrow = itemView.findViewById(R.id.selectArrow);
                    this.itemView = itemView;
                    itemView.setOnClickListener(this);
            }
        }


        @Override
        public void onClick(View view) {
            // getAbsoluteAdapterPosition can return NO_POSITION (-1) while updates are pending,
            // hence the >= 0 check.
            int position = getAbsoluteAdapterPosition();
            if (languagesClickListener != null && position >= 0) {
                int languagePosition = getLanguagePosition(position);
                currentSelectedLanguageID = allLanguagesList.getLanguageId(languagePosition);
                languagesClickListener.click(currentSelectedLanguageID);

                // Full refresh moves the select arrow from the previous row to the clicked one.
                notifyDataSetChanged();
            }
        }
    }
}
