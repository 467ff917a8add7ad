/*
 * Presents the built-in backgrounds as a two-column grid of thumbnails and turns a tap into saved
 * settings. The tapped tile's position is what gets stored, and CommonUtils.getMyBG later uses
 * that position to pick the same entry of _bg_drawable. Each tile shows its thumbnail from this
 * screen's ThumbnailCache when one is held. Otherwise it starts an asynchronous asset load that
 * fills both the tile and the cache. The back button only finishes the screen and leaves the
 * preferences untouched.
 */
package com.talsalin.lordshivaclocklwp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsalin.lordshivaclocklwp.util.CommonPreferences;
import com.talsalin.lordshivaclocklwp.util.CommonUtils;
import com.talsalin.lordshivaclocklwp.util.ThumbnailCache;

/**
 * Screen for picking a built-in background; a tap saves the tile's index as the background
 * preference, switches the custom background off and closes the screen.
 */
public class BackgroundSelectionActivity extends Activity implements View.OnClickListener {

    private Context context;
    CommonPreferences commonPreferences;
    BackgroundAdapter backgroundAdapter;
    RecyclerView backgroundView;
    Button btnBack;
    CommonUtils commonUtils;
    /**
     * A fresh cache is made in every onCreate, so thumbnails are loaded again each time this
     * screen is opened.
     */
    ThumbnailCache thumbnailCache;

    /**
     * The saved preference is a position in this array, so order matters.
     */
    public static String _bg_drawable[] = {
            "bg1.png",
            "bg2.png",
            "bg3.png",
            "bg4.png",
            "bg5.png",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; Android throws if a feature is
        // requested after the content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_selection);
        // Set before the helpers below, which are all built from this context.
        context = this;

        commonPreferences = new CommonPreferences(this.context);
        commonUtils = new CommonUtils(this.context);
        thumbnailCache = new ThumbnailCache();

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        Typeface typeface = commonUtils.getTypeface();
        TextView textView = findViewById(R.id.txtActionBarTitle);
        textView.setText("Background");
        textView.setTypeface(typeface);

        backgroundView = findViewById(R.id.cardList);
        backgroundAdapter = new BackgroundAdapter();
        // Two tiles per row, so the five entries of _bg_drawable fill rows of 2, 2 and 1.
        backgroundView.setLayoutManager(new GridLayoutManager(context, 2));
        backgroundView.setAdapter(backgroundAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener; any other id falls through and
        // does nothing.
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }

    public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {

        @Override
        public int getItemCount() {
            // The grid's size follows the array, so each bound position is a valid index into
            // _bg_drawable.
            return _bg_drawable.length;
        }

        @Override
        public void onBindViewHolder(final BackgroundViewHolder holder, int position) {

            final String currentitem = _bg_drawable[position];

            // A hit shows the cached bitmap at once; a miss leaves the load to ImageSetTask, which
            // sets the image when it finishes.
            final Bitmap bitmap = thumbnailCache.get(currentitem);
            if (bitmap == null) {
                thumbnailCache.ImageSetTask(holder.imageView, currentitem);
            } else {
                holder.imageView.setImageBitmap(bitmap);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position is read from the holder at tap time rather than from the bound
                    // position captured in onBindViewHolder.
                    commonPreferences.setBackgroundPref(holder.getAdapterPosition());
                    // Clearing the custom flag makes getMyBG skip the user's picture and load the
                    // built-in entry just saved.
                    commonPreferences.setBGPref(false);
                    finish();
                }
            });
        }

        @Override
        public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // still passed so the row's layout params are applied.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem, parent, false);
            return new BackgroundViewHolder(view);
        }

        public class BackgroundViewHolder extends RecyclerView.ViewHolder {

            protected ImageView imageView;

            public BackgroundViewHolder(View itemView) {
                super(itemView);

                // The ImageView is looked up once per holder here and then reused on every bind.
                imageView = itemView.findViewById(R.id.imageView);
            }
        }
    }
}
