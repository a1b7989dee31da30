/*
 * Renders an array of tags in a RecyclerView as selectable chips and highlights the one whose
 * position equals selectedPosition. Clicking a chip only reports its position through the
 * IntCallback. The adapter never moves the selection itself, so the caller updates
 * selectedPosition and notifies the adapter to redraw.
 */
package com.my.peiyine.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.my.peiyine.R;
import com.my.peiyine.callback.listener.IntCallback;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
    String[] tags;
    Context context;
    IntCallback listener;

    /**
     * Public so the caller can change the selection; it starts at 1, so the second tag is
     * highlighted until the caller changes it.
     */
    public int selectedPosition = 1;

    public TagAdapter(Context context) {
        this.context = context;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent so layout params resolve, but with attachToRoot set to false,
        // because RecyclerView attaches the item view itself.
        return new TagViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_tag,parent,false));
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, final int position) {
        if(selectedPosition == position){  // 表示选择
            holder.choiceText.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
            holder.choiceIcon.setImageResource(R.mipmap.icon_choice_red);
            holder.choiceLayout.setBackgroundResource(R.drawable.rect_red_white_5);
        }else {
            holder.choiceText.setTextColor(ContextCompat.getColor(context, R.color.title_txt));
            holder.choiceIcon.setImageResource(R.mipmap.icon_unchoose_gray);
            holder.choiceLayout.setBackgroundResource(R.drawable.rect_gray_white_5);
        }

        holder.choiceText.setText(tags[position]);

        // Each bind sets a new click listener that captures this bind's position; setListener must
        // have been called before any chip is clicked.
        holder.choiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCode(position);
            }
        });
    }



    @Override
    public int getItemCount() {
        return tags == null ? 0 : tags.length;
    }

    public void setListener(IntCallback listener) {
        this.listener = listener;
    }

    class TagViewHolder extends RecyclerView.ViewHolder{
        ImageView choiceIcon;
        TextView choiceText;
        LinearLayout choiceLayout;
        public TagViewHolder(View itemView) {
            super(itemView);
            choiceLayout = itemView.findViewById(R.id.m_choice_ll);
            choiceIcon = itemView.findViewById(R.id.m_choice_iv);
            choiceText = itemView.findViewById(R.id.m_choice_tv);
        }
    }


    /**
     * Replaces the array without notifying; the caller must notify the adapter for the new tags to
     * show.
     */
    public void setTags(String[] tags) {
        this.tags = tags;
    }
}
