/*
 * Presents clock hand images in a full-screen, two-column grid and stores the index of the tapped
 * one as the hands preference before finishing. onCreate configures the window and calls
 * setContent. setContent creates the helpers, sets the title and attaches a HandsAdapter once. The
 * adapter names each cell from _hands_drawable and shows the cached thumbnail or asks
 * ThumbnailCache to load it.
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

public class HandsSelectionActivity extends Activity implements View.OnClickListener {

    private Context context;
    CommonPreferences commonPreferences;
    HandsAdapter handsAdapter;
    RecyclerView handsView;
    Button btnBack;
    CommonUtils commonUtils;
    ThumbnailCache thumbnailCache;

    /**
     * The hands preference stores a position in this array, so its order defines what each saved
     * value means. Eight entries fill four full rows of two.
     */
    public static String _hands_drawable[] = {
            "hands1.png",
            "hands2.png",
            "hands3.png",
            "hands4.png",
            "hands5.png",
            "hands6.png",
            "hands7.png",
            "hands8.png",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature request is only accepted before setContentView runs.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_selection);
        // setContent builds CommonPreferences and CommonUtils from this field, so it is set first.
        context = this;

        setContent();
    }

    private void setContent() {

        commonPreferences = new CommonPreferences(this.context);
        commonUtils = new CommonUtils(this.context);
        thumbnailCache = new ThumbnailCache();

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        Typeface typeface = commonUtils.getTypeface();
        TextView textView = findViewById(R.id.txtActionBarTitle);
        textView.setText("Hands");
        textView.setTypeface(typeface);

        // The grid is attached here once per activity creation; onResume leaves it alone.
        handsView = findViewById(R.id.cardList);
        handsAdapter = new HandsAdapter();
        RecyclerView.LayoutManager cLayoutManager = new GridLayoutManager(context, 2);
        handsView.setLayoutManager(cLayoutManager);
        handsView.setAdapter(handsAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by id and only the back button closes the screen here.
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }

    public class HandsAdapter extends RecyclerView.Adapter<HandsAdapter.HandsViewHolder> {

        @Override
        public int getItemCount() {
            return _hands_drawable.length;
        }

        @Override
        public void onBindViewHolder(HandsViewHolder holder, int position) {

            // Positions from RecyclerView stay within 0 to getItemCount() - 1, which keeps this
            // index valid.
            final String currentitem = _hands_drawable[position];

            // The cached bitmap is used when present. Otherwise ImageSetTask is given the view and
            // asset name to fill it.
            final Bitmap bitmap = thumbnailCache.get(currentitem);
            if (bitmap == null) {
                thumbnailCache.ImageSetTask(holder.imageView, currentitem);
            } else {
                holder.imageView.setImageBitmap(bitmap);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the holder's current position when tapped, not the one it was bound
                    // with, and can get NO_POSITION (-1) if the holder has none. Choosing
                    // hands8.png stores 7, then finish closes the grid.
                    commonPreferences.setHandsPref(holder.getAdapterPosition());
                    finish();
                }
            });

        }

        @Override
        public HandsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // attachToRoot stays false because RecyclerView handles adding the row to parent.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem, parent, false);
            return new HandsViewHolder(view);
        }

        public class HandsViewHolder extends RecyclerView.ViewHolder {

            protected ImageView imageView;

            public HandsViewHolder(View itemView) {
                super(itemView);

                imageView = itemView.findViewById(R.id.imageView);

            }
        }

    }
}
