/*
 * Lists TTSData entries with a checkbox per row for picking entries to delete. The chosen entries
 * are kept in selectedItems, which is filled by the checkbox listeners and handed out by
 * getSelected. Each bind sets the checkbox from that list, with the old listener removed first so
 * recycled rows do not change another item's selection. The items list must be non-null, because
 * getCount calls size on it.
 */
package com.my.peiyine.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.my.peiyine.business.db.TTSData;
import com.my.utils.strings.StringUtil;

import java.util.ArrayList;

public class TtsDeleteAdapter extends BaseAdapter {

    private ArrayList<TTSData> items;

    private ArrayList<TTSData> selectedItems;

    public TtsDeleteAdapter(ArrayList<TTSData> items) {
        // The caller's list is kept by reference, not copied.
        this.items = items;
        selectedItems = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the TTSData entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position,  View convertView, ViewGroup parent) {
        DeleteItemHolder holder;
        if(convertView == null){
            // Inflates with the application instance as the context.
            convertView = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.my_audio_delete_item,null);
            holder = new DeleteItemHolder();
            holder.titleView =  convertView.findViewById(R.id.work_name);
            holder.checkBox =  convertView.findViewById(R.id.checkbox);
            holder.timeView =  convertView.findViewById(R.id.tts_info);
            holder.syncIcon =  convertView.findViewById(R.id.close_icon);
            convertView.setTag(holder);
        }else {
            holder = (DeleteItemHolder) convertView.getTag();
        }
        final TTSData ttsData = items.get(position);
        // The title falls back to desc and then to text, in that order.
        if(StringUtil.isNotEmpty(ttsData.title)){
            holder.titleView.setText(ttsData.title);
        }else if(StringUtil.isNotEmpty(ttsData.desc)){
            holder.titleView.setText(ttsData.desc);
        }else{
            holder.titleView.setText(ttsData.text);
        }

        // A non-empty text picks the text icon; otherwise the record icon is shown.
        if(ttsData.text!=null&&!StringUtil.isEmpty(ttsData.text)){
            holder.syncIcon.setImageResource(R.drawable.text_sync);
        }else{
            holder.syncIcon.setImageResource(R.drawable.record_sync);
        }
       holder.timeView.setText(ttsData.time);



        // The old listener still points at the item this row showed before, so it is removed
        // before setChecked, or the call would add or remove that other item.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selectedItems.contains(ttsData));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking adds the entry and unchecking removes it if present, using TTSData's
                // equals for the membership test.
                if (isChecked){
                    selectedItems.add(ttsData);
                }else if (selectedItems.contains(ttsData)){
                    selectedItems.remove(ttsData);
                }

            }
        });
        return convertView;
    }
    /**
     * Returns the adapter's own list, so changes the caller makes to it change the selection shown
     * on the next bind.
     */
    public ArrayList<TTSData> getSelected(){
        return selectedItems;
    }
    private static class DeleteItemHolder{
        TextView titleView;
        TextView timeView;
        ImageView syncIcon;
        CheckBox checkBox;
    }
}
