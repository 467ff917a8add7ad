/*
 * Shows a full-screen, two-column grid of clock dial images and saves the tapped dial's index as
 * the clock preference before closing. onCreate sets up the window and calls setContent, which
 * builds the preference, utility and thumbnail helpers and styles the title bar. Every onResume
 * then rebuilds the grid in displayClock with a fresh ClockAdapter. The adapter fills each cell
 * from _dial_drawable, using ThumbnailCache for the image.
 */
package com.talsalin.lordshivaclocklwp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

public class ClockSelectionActivity extends Activity implements View.OnClickListener {

    private Context context;
    CommonPreferences commonPreferences;
    ClockAdapter clockAdapter;
    RecyclerView clockView;
    Button btnBack;
    CommonUtils commonUtils;
    ThumbnailCache thumbnailCache;

    /**
     * Grid order follows this array, and the saved preference is an index into it, so reordering
     * or inserting entries changes which dial an already stored value points to.
     */
    public static String _dial_drawable[] = {
            "dial1.png",
            "dial2.png",
            "dial3.png",
            "dial4.png",
            "dial5.png",
            "dial6.png",
            "dial7.png",
            "dial8.png",
            "dial10.png",

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the framework rejects
        // the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_selection);
        // setContent passes this field to its helpers, so it has to be assigned first.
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
        textView.setText("Clock");
        textView.setTypeface(typeface);
    }
    /**
     * Runs from onResume, so the first resume after onCreate and every later one attach a new
     * adapter. Two columns lay the nine dials out in five rows, with one cell in the last row.
     */
    private void displayClock(){
        clockView = findViewById(R.id.cardList);
        clockAdapter = new ClockAdapter();
        RecyclerView.LayoutManager cLayoutManager = new GridLayoutManager(context, 2);
        clockView.setLayoutManager(cLayoutManager);
        clockView.setAdapter(clockAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        displayClock();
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
        // Only the back button is handled; clicks from any other view id do nothing.
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }

    public class ClockAdapter extends RecyclerView.Adapter<ClockAdapter.ClockViewHolder> {

        @Override
        public int getItemCount() {
            return _dial_drawable.length;
        }

        @Override
        public void onBindViewHolder(@NonNull final ClockViewHolder holder, int position) {

            // RecyclerView passes positions from 0 to getItemCount() - 1, so this index always
            // stays inside the array.
            final String currentitem = _dial_drawable[position];

            // A cached thumbnail is shown at once. On a miss, the view and asset name go to
            // ImageSetTask to fill the image instead.
            final Bitmap bitmap = thumbnailCache.get(currentitem);
            if (bitmap == null) {
                thumbnailCache.ImageSetTask(holder.imageView, currentitem);
            } else {
                holder.imageView.setImageBitmap(bitmap);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than captured at bind time, so it
                    // reflects the holder's current slot. RecyclerView reports NO_POSITION (-1) if
                    // the holder has none. A tap on dial3.png stores 2, then finish returns to the
                    // caller.
                    commonPreferences.setClockPref(holder.getAdapterPosition());
                    finish();

                }
            });

        }

        @NonNull
        @Override

        public ClockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // attachToRoot is false so RecyclerView attaches the row itself, while parent still
            // supplies the layout params.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem, parent, false);
            return new ClockViewHolder(view);
        }

        public class ClockViewHolder extends RecyclerView.ViewHolder {

            protected ImageView imageView;


            ClockViewHolder(View itemView) {
                super(itemView);

                imageView = itemView.findViewById(R.id.imageView);
            }
        }

    }
}
