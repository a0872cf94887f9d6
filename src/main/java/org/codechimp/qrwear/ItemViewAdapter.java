/*
 * Shows one item as a fixed three-page list: the barcode image at position 0, its data text at 1
 * and its note at 2. The item's bitmap, title, data, note and tap-to-rotate flag are given once to
 * the constructor. onCreateViewHolder picks a layout per view type, onBindViewHolder fills it, and
 * onViewAttachedToWindow plays a one-off swipe hint. Two "learnt" flags, read from default shared
 * preferences at construction, are set and saved once the user reaches the next page, so each hint
 * stops appearing for good.
 */
package org.codechimp.qrwear;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

public class ItemViewAdapter extends RecyclerView.Adapter<ItemViewAdapter.ItemVH> {

    private static final String TAG = "ImageViewAdapter";
    /**
     * View type ids returned by getItemViewType and switched on in the create, bind and attach
     * methods.
     */
    private static final int IMAGE_VIEW = 0;
    private static final int NOTE_VIEW = 1;
    private static final int DATA_VIEW = 2;

    /**
     * Preference keys that keep the learnt flags across launches.
     */
    private static final String PREF_SWIPE_BARCODE_LEARNT = "BARCODE_SWIPE_LEARN";
    private static final String PREF_SWIPE_DATA_LEARNT = "DATA_SWIPE_LEARN";

    private final Context context;
    private Bitmap bitmap;
    private String title;
    private String data;
    private String note;
    private boolean tapToRotate;
    private boolean isBitmapSquare = true;
    private boolean swipeBarcodeLearnt = false;
    private boolean swipeDataLearnt = false;

    public ItemViewAdapter(Context context, Bitmap bitmap, String title, String data, String note, boolean tapToRotate) {
        this.context = context;
        this.bitmap = bitmap;
        this.title = title;
        this.data = data;
        this.note = note;
        this.tapToRotate = tapToRotate;

        // The bitmap is dereferenced here, so it must not be null; the result picks the square or
        // rectangle image layout in onCreateViewHolder.
        isBitmapSquare = (bitmap.getWidth() == bitmap.getHeight());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        swipeBarcodeLearnt = prefs.getBoolean(PREF_SWIPE_BARCODE_LEARNT, false);
        swipeDataLearnt = prefs.getBoolean(PREF_SWIPE_DATA_LEARNT, false);
    }

    @Override
    public ItemVH onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v;

        // i is the view type from getItemViewType, not a position.
        switch(i)
        {
            case NOTE_VIEW:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_note, viewGroup, false);
                return new ViewHolderNote(v);
            case DATA_VIEW:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_data, viewGroup, false);
                return new ViewHolderData(v);
            case IMAGE_VIEW:

                if (isBitmapSquare) {
                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_image, viewGroup, false);
                } else {
                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_image_rectangle, viewGroup, false);
                }

                return new ViewHolderImage(v);
        }

        // Not reached through getItemViewType, which returns only the three types above.
        return null;
    }

    @Override
    public void onBindViewHolder(ItemVH holder, int position) {
        switch(holder.getItemViewType())
        {
            case NOTE_VIEW:
                ViewHolderNote vhnote = (ViewHolderNote)holder;
                vhnote.titleText.setText(title);
                // note must not be null; an empty note shows the no_note string centred instead.
                if (!note.isEmpty()) {
                    vhnote.memoText.setText(note);
                } else {
                    vhnote.memoText.setText(context.getResources().getString(R.string.no_note));
                    vhnote.memoText.setGravity(Gravity.CENTER);
                }
                break;
            case DATA_VIEW:
                ViewHolderData vhdata = (ViewHolderData)holder;
                vhdata.titleText.setText(title);
                // data must not be null; an empty value shows the code_invalid string centred.
                if (!data.isEmpty()) {
                    vhdata.dataText.setText(data);
                } else {
                    vhdata.dataText.setText(context.getResources().getString(R.string.code_invalid));
                    vhdata.dataText.setGravity(Gravity.CENTER);
                }
                break;
            case IMAGE_VIEW:
                ViewHolderImage vhimage = (ViewHolderImage)holder;
                // ViewHolderImage always installs a rotate listener, so clearing it here is what
                // turns tap-to-rotate off.
                if (!this.tapToRotate)
                    vhimage.imageView.setOnClickListener(null);
                vhimage.imageView.setImageBitmap(bitmap);
                break;
        }
    }

    @Override
    public void onViewAttachedToWindow(final ItemVH holder) {
        super.onViewAttachedToWindow(holder);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Each page's arrival marks the previous page's swipe as learnt: reaching the note marks
        // the data swipe, reaching the data marks the barcode swipe.
        switch(holder.getItemViewType()) {
            case NOTE_VIEW:
                if (!this.swipeDataLearnt) {
                    // The in-memory flag is set before saving so later attaches in this adapter
                    // skip the write; apply saves without blocking the UI thread.
                    this.swipeDataLearnt = true;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(PREF_SWIPE_DATA_LEARNT, true);
                    editor.apply();
                }
                break;
            case DATA_VIEW:
                if (!this.swipeBarcodeLearnt) {
                    this.swipeBarcodeLearnt = true;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(PREF_SWIPE_BARCODE_LEARNT, true);
                    editor.apply();
                }
                final ViewHolderData viewHolderData = (ViewHolderData)holder;
                // The data page shows its hint until the note page has been reached once.
                if (!swipeDataLearnt) {
                    viewHolderData.scrollHint.setVisibility(View.VISIBLE);
                    // Slides the hint from 100 pixels below up to its place over 1000 ms; the
                    // listener then hides it, so it plays once per attach.
                    Animation animation = new TranslateAnimation(0, 0, 100, 0);
                    animation.setDuration(1000);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            viewHolderData.scrollHint.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    viewHolderData.scrollHint.startAnimation(animation);
                } else {
                    // Hidden explicitly so a learnt hint never shows, whatever state a reused
                    // holder was left in.
                    viewHolderData.scrollHint.setVisibility(View.GONE);
                }

                break;
            case IMAGE_VIEW:
                final ViewHolderImage viewHolderImage = (ViewHolderImage)holder;
                // The image hint shows until the data page has been reached once.
                if (!swipeBarcodeLearnt) {
                    viewHolderImage.scrollHint.setVisibility(View.VISIBLE);
                    Animation animation = new TranslateAnimation(0, 0, 100, 0);
                    animation.setDuration(1000);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            viewHolderImage.scrollHint.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    viewHolderImage.scrollHint.startAnimation(animation);
                } else {
                    viewHolderImage.scrollHint.setVisibility(View.GONE);
                }

                break;
        }
    }

    @Override
    public int getItemCount() {
        // Show all views for the time being
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // This order is what the hint logic depends on: image, then data, then note.
        switch(position)
        {
            case 0:
                return IMAGE_VIEW;
            case 1:
                return DATA_VIEW;
            case 2:
                return NOTE_VIEW;
        }

        // We shouldn't ever get here
        return NOTE_VIEW;
    }

    /**
     * Common base so the adapter's single type parameter covers all three holders; callers cast by
     * view type.
     */
    abstract class ItemVH extends RecyclerView.ViewHolder {

        ItemVH(View itemView) {
            super(itemView);
        }
    }

    class ViewHolderImage extends ItemVH {
        ImageView imageView;
        View scrollHint;

        ViewHolderImage(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageviewCode);
            scrollHint = itemView.findViewById(R.id.scrollHintIcon);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles between 0 and 180 degrees: 0 becomes 180, 180 becomes 0, and any
                    // other angle becomes 180.
                    imageView.setRotation((imageView.getRotation() == 180 ? 0 : 180));
                }
            });
        }
    }

    class ViewHolderNote extends ItemVH {
        TextView titleText;
        TextView memoText;

        ViewHolderNote(View itemView) {
            super(itemView);
            titleText = (TextView)itemView.findViewById(R.id.titleTextView);
            memoText = (TextView)itemView.findViewById(R.id.noteTextView);
        }
    }

    class ViewHolderData extends ItemVH {
        TextView titleText;
        TextView dataText;
        View scrollHint;

        ViewHolderData(View itemView) {
            super(itemView);
            titleText = (TextView)itemView.findViewById(R.id.titleTextView);
            dataText = (TextView)itemView.findViewById(R.id.dataTextView);
            scrollHint = itemView.findViewById(R.id.scrollHintIcon);
        }
    }
}
