/*
 * Shows either a placeholder image or a bill list, chosen by the "type" argument. newInstance
 * stores the type in the fragment's arguments, and initViews reads it back when the view is built.
 * Type 0 shows only the image; any other value hides it and fills the RecyclerView with a
 * PayBillsAdapter.
 */
package com.my.peiyine.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseFragment;
import com.my.peiyine.ui.adapter.PayBillsAdapter;

public class InviteEarnCashFragment extends BaseFragment {

    private int type;

    private View rootView;
    private ImageView emptyImage;
    private RecyclerView recyclerView;
    private PayBillsAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_invite_to_earn_cash, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        emptyImage = rootView.findViewById(R.id.how_to_make_money_iv);
        recyclerView = rootView.findViewById(R.id.recycler_view);

        // The arguments only exist when the fragment is built through newInstance, which is why it
        // must be created that way.
        type = getArguments().getInt("type", 0);

        if(type == 0){
            emptyImage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }else{
            emptyImage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The adapter is only created for nonzero types, so it stays null while type is 0.
            adapter = new PayBillsAdapter(requireContext());
            recyclerView.setAdapter(adapter);
        }
    }


    public static InviteEarnCashFragment newInstance(int type) {
        InviteEarnCashFragment fragment = new InviteEarnCashFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }
}
