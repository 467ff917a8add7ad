/*
 * Lists digit-style images in a full-screen, two-column grid and records the tapped one's index as
 * the digit preference, then closes. onCreate prepares the window and hands off to setContent.
 * setContent creates the helpers, styles the title, and attaches a DigitAdapter once. The adapter
 * reads names from _digit_drawable and gets each image from ThumbnailCache or has the cache load
 * it.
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

public class DigitSelectionActivity extends Activity implements View.OnClickListener {

    private Context context;
    CommonPreferences commonPreferences;
    DigitAdapter digitAdapter;
    RecyclerView digitView;
    Button btnBack;
    CommonUtils commonUtils;
    ThumbnailCache thumbnailCache;

    /**
     * The stored digit preference is a position in this array, not a file name, so changing the
     * order here remaps saved choices.
     */
    public static String _digit_drawable[] = {
            "digit1.png",
            "digit2.png",
            "digit3.png",
            "digit4.png",
            "digit5.png",
            "digit6.png",
            "digit7.png",
            "digit8.png",
            "digit10.png",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; the window rejects feature requests once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_selection);
        // Assigned before setContent because the helpers there are built from it.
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
        textView.setText("Digits");
        textView.setTypeface(typeface);

        // Unlike the clock screen, the grid is built only once here and not again on resume. Nine
        // entries in two columns give five rows.
        digitView = findViewById(R.id.cardList);
        digitAdapter = new DigitAdapter();
        RecyclerView.LayoutManager cLayoutManager = new GridLayoutManager(context, 2);
        digitView.setLayoutManager(cLayoutManager);
        digitView.setAdapter(digitAdapter);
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
        // Any id other than the back button is ignored.
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }

    public class DigitAdapter extends RecyclerView.Adapter<DigitAdapter.DigitViewHolder> {

        @Override
        public int getItemCount() {
            return _digit_drawable.length;
        }

        @Override
        public void onBindViewHolder(DigitViewHolder holder, int position) {

            // position is always below getItemCount(), so this lookup cannot run past the array.
            final String currentitem = _digit_drawable[position];

            // A hit in the cache is set directly. A miss delegates loading into this ImageView to
            // ImageSetTask.
            final Bitmap bitmap = thumbnailCache.get(currentitem);
            if (bitmap == null) {
                thumbnailCache.ImageSetTask(holder.imageView, currentitem);
            } else {
                holder.imageView.setImageBitmap(bitmap);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The holder's position at tap time is stored, which can be NO_POSITION (-1)
                    // if the holder has no position. Tapping digit5.png stores 4 before the screen
                    // closes.
                    commonPreferences.setDigitPref(holder.getAdapterPosition());
                    finish();
                }
            });

        }

        @Override
        public DigitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated without attaching, since RecyclerView adds the view to parent itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem, parent, false);
            return new DigitViewHolder(view);
        }

        public class DigitViewHolder extends RecyclerView.ViewHolder {

            protected ImageView imageView;

            public DigitViewHolder(View itemView) {
                super(itemView);

                imageView = itemView.findViewById(R.id.imageView);
            }
        }

    }
}
