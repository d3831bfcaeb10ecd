/*
 * Shows the sc_red layout and wires its select button to open the menu through the host listener,
 * with no other state or behaviour.
 */
package com.cynerix.goup.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.daldarel.smartwear.R;

public class RedFragment extends BaseFragment {
    private View.OnClickListener selectButtonClickListener = new
            View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When no listener is set, the tap is ignored.
                    if (listener != null) {
                        listener.onShowMenu();
                    }
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.sc_red, container, false);
        Button selectButton = (Button) findViewById(R.id.selectButton);
        selectButton.setOnClickListener(selectButtonClickListener);
        return view;
    }
}
