/*
 * Lists Mp3Info entries with a single-choice marker and lets them be filtered by file name.
 * setSourceData keeps a master copy in mp3Infos, while getItems() holds the rows actually shown.
 * The Filter searches the master copy and publishResults rewrites the shown list, so the master
 * copy survives any number of searches. Selection is kept as two indexes into the shown list: a
 * tap sets selectedPosition, binding copies it into chosenPosition, and getChosenPosition reports
 * the latter. Filtering resets both to -1.
 */
package com.my.peiyine.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.Mp3Info;
import com.my.peiyine.ui.adapter.rv.ListAdapter2;
import com.my.utils.strings.StringUtil;
import com.my.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public  class Mp3SelectAdapter extends ListAdapter2<Mp3Info> implements Filterable {


    private Filter filter;
    /**
     * This is the list the filter searches; it changes only through setSourceData, never through
     * filtering or replaceData.
     */
    private  List<Mp3Info> mp3Infos = new ArrayList<>();

    @Override
    public Filter getFilter() {
        // The Filter is created once on first request and reused, so repeated getFilter calls
        // return the same instance.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<Mp3Info> temps;
                    if (getItems() == null) {
                        return null;
                    }
                    FilterResults results = new FilterResults();
                    // A null or empty constraint yields the whole master list, so clearing the
                    // search restores every entry.
                    if (constraint == null || constraint.length() == 0) {
                        results.values = mp3Infos;
                        results.count = mp3Infos.size();

                    } else {
                        temps = new ArrayList<>();
                        String prefixString = constraint.toString();
                        // Matching is a case-sensitive substring test with String.contains: the
                        // constraint "ab" matches "cab 01" but not "AB 01".
                        final int count = mp3Infos.size();
                        for (int i = 0; i < count; i++) {
                            final Mp3Info value = mp3Infos.get(i);
                            String fileName = value.getFileName();
                            // match the whole file name first, then each space-separated word
                            if (!fileName.contains(prefixString)) {
                                String[] names = fileName.split(" ");
                                for (String name : names) {
                                    if (name.contains(prefixString)) {
                                        temps.add(value);
                                        break;
                                    }
                                }
                            } else {
                                temps.add(value);
                            }
                        }
                        results.values = temps;
                        results.count = temps.size();
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // A null result comes from performFiltering when getItems() was null; in that
                    // case the shown list is left as it was.
                    if (results == null || results.values == null) {
                        return;
                    }
                    if (getItems() == null) {
                        return;
                    }
                    getItems().clear();
                    //noinspection unchecked
                    List<Mp3Info> temp_results = (List<Mp3Info>) results.values;
                    if (temp_results == null)
                        return;
                    getItems().addAll(temp_results);
                    // Both indexes point into the shown list, which has just been replaced;
                    // without this reset a chosen position of 2 would now mark whatever row is
                    // third.
                    selectedPosition = -1;
                    chosenPosition = -1;

                    // With zero results and a non-empty constraint, the emptied list is shown.
                    // With zero results and no constraint, the master list itself was empty, and
                    // replaceData copies it again before notifying.
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        if (constraint != null && constraint.length() != 0) {
                            notifyDataSetChanged();
                        } else
                            replaceData(mp3Infos);
                    }
                }
            };
        }
        return filter;
    }

    /**
     * 刷新数据，老数据将会被丢弃
     *
     * @param newItems 新数据
     */
    public void replaceData(List<Mp3Info> newItems) {
        // Only the shown list is replaced; mp3Infos is left unchanged, so the next
        // empty-constraint filter brings the master list back.
        getItems().clear();
        getItems().addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Copies the entries into the master list without touching the shown rows or notifying, so the
     * new data appears only after a filter run or a replaceData call.
     */
    public void setSourceData(List<Mp3Info> data) {
        mp3Infos.clear();
        mp3Infos.addAll(data);
    }

    public Mp3SelectAdapter(Context context) {
        super(context);
    }

    @Override
    public Mp3ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new Mp3ViewHolder(R.layout.item_audio);
    }

    private final class Mp3ViewHolder extends BaseViewHolder {

        /**
         * These field initializers run after super(layoutRes) in the constructor has returned, so
         * findView is called only once the base holder has its layout.
         */
        RoundImageView headIv = findView(R.id.m_head_iv);
        TextView titleTv = findView(R.id.m_title_tv);
        TextView artistTv = findView(R.id.m_artist_tv);
        TextView durationTv = findView(R.id.m_duration_tv);
        ImageView choiceIv = findView(R.id.m_choice_iv);

        LinearLayout rootLayout;

        public Mp3ViewHolder(int layoutRes) {
            super(layoutRes);
            LinearLayout choiceLl = findView(R.id.m_choice_ll);
            rootLayout = findView(R.id.m_root_ll);
        }

        @Override
        public void bindView(int position) {
            headIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPosition == position) {
                        selectedPosition = -1;
                    } else {
                        selectedPosition = position;
                    }
                    notifyDataSetChanged();
                }
            });
            // The second line falls back to the creation time when the artist is empty.
            titleTv.setText(getItems().get(position).getFileName());
            if (StringUtil.isEmpty(getItems().get(position).getArtist())) {
                artistTv.setText(getItems().get(position).getCreateTime());
            } else {
                artistTv.setText(getItems().get(position).getArtist());
            }
            durationTv.setText(StringUtil.formatDuration(getItems().get(position).getDuration()));
            // When nothing is freshly selected, the marker follows chosenPosition; otherwise it
            // follows selectedPosition, and binding the selected row copies it into
            // chosenPosition. Example: tapping row 3 sets selectedPosition to 3, the refresh
            // rebinds row 3, and chosenPosition becomes 3.
            if (selectedPosition == -1) {
                if (chosenPosition == position) {
                    choiceIv.setImageResource(R.mipmap.icon_choose);
                } else {
                    choiceIv.setImageResource(R.mipmap.icon_unchoose);
                }
            } else {
                if (position == selectedPosition) {
                    choiceIv.setImageResource(R.mipmap.icon_choose);
                    chosenPosition = selectedPosition;
                } else {
                    choiceIv.setImageResource(R.mipmap.icon_unchoose);
                }
            }
            headIv.setVisibility(View.GONE);

            // Tapping a row always selects it, with no toggle, and refreshes every row so the
            // previous marker is cleared.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    notifyDataSetChanged();

                }
            });
        }
    }

    /**
     * Returns an index into the currently shown, possibly filtered, list, or -1 when nothing has
     * been chosen since construction or the last filter run.
     */
    public int getChosenPosition() {
        return chosenPosition;
    }

    /**
     * -1 means no row is chosen; it is set only while the selected row is being bound.
     */
    int chosenPosition = -1;

    /**
     * Holds the row most recently tapped, or -1; the click listeners set it and filtering clears
     * it.
     */
    int selectedPosition = -1;
}
