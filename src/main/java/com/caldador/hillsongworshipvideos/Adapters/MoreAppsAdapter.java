/*
 * Lists other apps, each row showing a title, a description, an image fetched by Glide and an
 * install button. The button takes the row's app id, parses it as a URI and fires an ACTION_VIEW
 * intent. If no activity can handle that intent, the error is logged and nothing else happens.
 * Each position scales in from its centre the first time it is bound beyond the furthest position
 * animated so far.
 */
package com.caldador.hillsongworshipvideos.Adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caldador.hillsongworshipvideos.Models.MoreApps;
import com.caldador.hillsongworshipvideos.R;

import java.util.List;
import java.util.Random;

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.DataObjectHolder> {

    private List<MoreApps> moreApps;
    private Context myContext;
    /**
     * Furthest position that has animated; -1 lets row 0 animate on its first bind.
     */
    private int lastPosition = -1;

    public MoreAppsAdapter(List<MoreApps> moreApps, Context myContext) {

        this.moreApps = moreApps;
        this.myContext = myContext;

    }


    private void setAnimation(View viewToAnimate, int position) {
        // For example, binding positions 0, 1, 2 animates each one, but binding 1 again after
        // scrolling back is skipped because 1 is not above 2.
        if (position > lastPosition) {
            ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(new Random().nextInt(501));//to make duration random number between [0,501)
            viewToAnimate.startAnimation(anim);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return moreApps.size();
    }

    public void installApp(String appLink) {
        // appLink must parse into a URI that some installed activity accepts for ACTION_VIEW.
        Uri uri = Uri.parse(appLink);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            myContext.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // When no app handles the URI, the failure is only logged under the "AppInstall" tag
            // and the user sees nothing.
            Log.i("AppInstall", "installing app error" + e.getMessage());
        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.more_app_item, parent, false);
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        holder.title.setText(moreApps.get(position).getTitle());

        holder.description.setText(moreApps.get(position).getDescription());

        // Glide loads the image URL asynchronously into this row's image view, tied to the
        // adapter's context.
        Glide.with(myContext).load(moreApps.get(position).getImgURL()).into(holder.appImage);


        holder.btn_install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The app id is passed through as the link, so it must already be a full URI
                // string.
                installApp(moreApps.get(position).getAppID());
            }
        });

        // Runs after the row is filled, so the scale-in shows the bound content.
        setAnimation(holder.itemView, position);
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView title;
        TextView description;
        ImageView appImage;
        Button btn_install;

        public DataObjectHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.more_apps_tv_title);
            description = (TextView) itemView.findViewById(R.id.more_apps_tv_description);
            appImage = (ImageView) itemView.findViewById(R.id.more_apps_iv_image);
            btn_install = (Button) itemView.findViewById(R.id.more_apps_btn_install_app);
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press.
            return true;
        }

        @Override
        public void onClick(View view) {
        }


    }
}
