/*
 * Builds the amusing tab as rows of tiles from an AmusingViewModel. onCreateView keeps the row
 * container, and every onResume calls showLines, which clears the container and rebuilds it. Each
 * line becomes a horizontal LinearLayout whose weight sum is the line's mode, and each of its
 * blocks is inflated by createBlockView. That method sets the title, loads the background either
 * from the network or from a drawable looked up by name, and opens the block's url on a tap.
 * showLines needs the view from onCreateView, so it must not run before the view exists.
 */
package com.veltetro.istar.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.veltetro.istar.R;
import com.veltetro.istar.model.AmusingBlockModel;
import com.veltetro.istar.model.AmusingLineModel;
import com.veltetro.istar.model.AmusingViewModel;
import com.veltetro.istar.theme.ThemeManager;
import com.veltetro.istar.ui.base.BaseFragment;
import com.veltetro.istar.util.Logger;

/**
 * 卡片界面: one row per line of the amusing config, its mode the number of blocks side by side.
 */
public class AmusingFragment extends BaseFragment {

    /**
     * Set only in onCreateView; showLines dereferences it, so calling showLines before the view is
     * created throws a NullPointerException.
     */
    private LinearLayout lineContainer;

    public static AmusingFragment newInstance() {
        return new AmusingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_amusing, container, false);
        lineContainer = view.findViewById(R.id.ly_amusing_container);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, so a config that came while the tab was away shows.
        showLines();
    }

    /**
     * The server's config that ServerConfig keeps in DataManager, or the default one while there
     * is none.
     */
    public void showLines() {
        AmusingViewModel model = dataManager.getViewModel();
        if (model == null) {
            model = ThemeManager.getInstance().buildDefaultAmusing();
        }
        Logger.debug("AmusingFragment", "cycle--->showLines " + model);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Clearing first keeps a rebuild on each resume from stacking a second copy of every row.
        lineContainer.removeAllViews();
        for (AmusingLineModel line : model.getLineLst()) {
            LinearLayout row = new LinearLayout(getActivity());
            row.setOrientation(LinearLayout.HORIZONTAL);
            // Each block weighs 1, so a row with fewer blocks than its mode leaves the rest empty.
            row.setWeightSum(line.getMode());
            for (AmusingBlockModel block : line.getLst()) {
                row.addView(createBlockView(inflater, row, block));
            }
            lineContainer.addView(row);
        }
    }

    public View createBlockView(LayoutInflater inflater, ViewGroup row, final AmusingBlockModel block) {
        View view = inflater.inflate(R.layout.item_amusing_block, row, false);
        ImageView bgView = view.findViewById(R.id.img_amusing_bg);
        TextView titleView = view.findViewById(R.id.tv_amusing_title);
        titleView.setText(block.getTitle());
        // GONE rather than INVISIBLE, so a hidden title takes no space in the tile.
        titleView.setVisibility(block.isHiddenTitle() ? View.GONE : View.VISIBLE);
        String bg = block.getBg();
        // Only http and https URLs go to Picasso; any other string is treated as a drawable name.
        if (URLUtil.isNetworkUrl(bg)) {
            // Picasso loads asynchronously and sets the image into bgView once it arrives.
            Picasso.with(getActivity()).load(bg).into(bgView);
        } else {
            // getIdentifier returns 0 when no drawable in this package has that name.
            bgView.setImageResource(getResources().getIdentifier(bg, "drawable", getActivity().getPackageName()));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The block's title is passed along as the page title, together with its url.
                openWebPage(block.getTitle(), block.getUrl());
            }
        });
        return view;
    }
}
