/*
 * Shows a row of sign-in days, one cell per SignInfos entry, with a weekday label taken from the
 * cell's position. The entry's status string decides whether a cell shows a check icon or a coin
 * reward in a colored circle. The list is supplied after construction through setSigns, and while
 * it is null there are no cells.
 */
package com.my.peiyine.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.SignInfos;

import java.util.List;

public class SignAdapter extends BaseAdapter {
    Context context;
    List<SignInfos> signs;

    public SignAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return signs == null ? 0: signs.size();
    }

    @Override
    public Object getItem(int i) {
        return signs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SignViewHolder signViewHolder;
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.adapter_sign,null);
            signViewHolder = new SignViewHolder();
            signViewHolder.choiceIcon = view.findViewById(R.id.m_choice_iv);
            signViewHolder.dayText = view.findViewById(R.id.m_time_tv);
            signViewHolder.coinText = view.findViewById(R.id.m_coin_tv);
            view.setTag(signViewHolder);
        }else {
            signViewHolder = (SignViewHolder) view.getTag();
        }

        // Status "1" shows the red check icon and hides the coin text. Status "0" and "2" hide the
        // icon and show "+" and the coin value, on a gray or a light-blue circle respectively.
        // Each branch sets both views' visibility because cells are recycled.
        if(signs.get(i).status.equals("1")){
            signViewHolder.choiceIcon.setVisibility(View.VISIBLE);
            signViewHolder.coinText.setVisibility(View.GONE);
            signViewHolder.choiceIcon.setImageResource(R.mipmap.icon_choice_red);
        }else if(signs.get(i).status.equals("0")){
            signViewHolder.choiceIcon.setVisibility(View.GONE);
            signViewHolder.coinText.setVisibility(View.VISIBLE);
            signViewHolder.coinText.setBackgroundResource(R.drawable.circle_gray);

            // The coin field is appended as it is, so a coin value of 5 shows as "+5".
            signViewHolder.coinText.setText("+"+ signs.get(i).coin);
        }else if(signs.get(i).status.equals("2")){
            signViewHolder.choiceIcon.setVisibility(View.GONE);
            signViewHolder.coinText.setVisibility(View.VISIBLE);
            signViewHolder.coinText.setBackgroundResource(R.drawable.circle_light_blue);
            signViewHolder.coinText.setText("+"+ signs.get(i).coin);
        }
        // The position, not the entry's data, picks the weekday label: index 0 is Monday and index
        // 6 is Sunday.
        switch (i){
            case 0:
                signViewHolder.dayText.setText("周一");
                break;
            case 1:
                signViewHolder.dayText.setText("周二");
                break;
            case 2:
                signViewHolder.dayText.setText("周三");
                break;
            case 3:
                signViewHolder.dayText.setText("周四");
                break;
            case 4:
                signViewHolder.dayText.setText("周五");
                break;
            case 5:
                signViewHolder.dayText.setText("周六");
                break;
            case 6:
                signViewHolder.dayText.setText("周日");
                break;
        }

        return view;
    }

    /**
     * Stores the given list reference without notifying; the caller must call notifyDataSetChanged
     * afterwards for the cells to refresh.
     */
    public void setSigns(List<SignInfos> sign) {
        signs = sign;
    }

    private static class  SignViewHolder{
        ImageView choiceIcon;
        TextView dayText;
        TextView coinText;
    }
}
