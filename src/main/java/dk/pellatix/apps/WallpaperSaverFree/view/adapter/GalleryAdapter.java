/*
 * Binds a list of WallpaperEntry objects into a RecyclerView grid where positions 0 and 1, and any
 * heart entry after them, get larger spans. Each bind turns the span into a pixel cell size from
 * the display size and columnCount, then resizes the container and image. It then either loads the
 * file with Glide at a size that covers the cell, or shows a heart drawable. Selection is a set of
 * positions that controls each cell's overlay, and clicks go to an optional GalleryItemListener.
 * addItem, removeItem and moveItem change the list, notify the RecyclerView, and rebind the first
 * three cells when position 0 or 1 is affected.
 */
package dk.pellatix.apps.WallpaperSaverFree.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import dk.pellatix.apps.WallpaperSaverFree.R;
import dk.pellatix.apps.WallpaperSaverFree.model.Point2;
import dk.pellatix.apps.WallpaperSaverFree.model.Size;
import dk.pellatix.apps.WallpaperSaverFree.model.WallpaperEntry;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.FileNameCodec;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.ImageSaver;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.DisplayHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    /**
     * The caller's list is stored as given, not copied, so addItem, removeItem and moveItem change
     * the caller's list in place.
     */
    private final List<WallpaperEntry> items;
    private Context context;
    private final int layoutResId;
    protected GalleryItemListener listener;
    /**
     * Defaults to 1. With more than one column, cells become square and the label on item 0 stays
     * hidden.
     */
    private int columnCount = 1;
    /**
     * Holds adapter positions, not entries, so each index refers to whatever entry currently sits
     * there.
     */
    private Set<Integer> selectedPositions;

    public GalleryAdapter(Context context, List<WallpaperEntry> items, int layoutResId) {
        super();
        this.items = items;
        this.layoutResId = layoutResId;
        this.context = context;
        selectedPositions = new HashSet<>();
    }

    public void setListener(GalleryItemListener listener) {
        this.listener = listener;
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View layout = LayoutInflater.from(context).inflate(layoutResId, viewGroup, false);
        return new GalleryViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder galleryViewHolder, int i) {
        WallpaperEntry entry = items.get(i);
        // A counter of 0 means no load retries have been made yet.
        bindItem(galleryViewHolder, i, entry, items.size(), 0);
    }

    /**
     * counter is the number of retries so far, and size is only passed along to those retries. If
     * a load fails at counter 0, the method rebinds with 1, then with 2, and a third failure is
     * logged, so there are three attempts in all.
     */
    public void bindItem(final GalleryViewHolder galleryViewHolder, final int i, final WallpaperEntry entry, final int size, final double counter) {
        final View itemView = galleryViewHolder.itemView;
        View linearLayout = galleryViewHolder.container;
        final TextView text = galleryViewHolder.caption;
        final ImageView image = galleryViewHolder.image;
        final ImageView isSelectedOverlay = galleryViewHolder.selectedOverlay;
        final File file = entry.getFile();

        // Both branches are needed because recycled holders keep the overlay state from their
        // previous position.
        if(isSelected(i)) {
            isSelectedOverlay.setVisibility(View.VISIBLE);
        } else {
            isSelectedOverlay.setVisibility(View.GONE);
        }

        // The listeners capture the entry rather than i and look up its position on each click, so
        // a click after the list shifts reports the current index.
        setClickListeners(galleryViewHolder, entry, itemView);

        itemView.setTag(itemView);
        // The label is hidden by default, and styleLabel shows it again only for item 0 in a
        // single-column layout.
        text.setVisibility(View.GONE);

        // The size depends on the span, and the span depends on position and the heart flag, so it
        // is recomputed on every bind.
        Size targetSize = computeTargetSize(entry, i);
        resizeViews(linearLayout, image, targetSize.getWidth(), targetSize.getHeight());
        styleLabel(i, text);

        if (!entry.isHeartItem()) {
            // Padding and background are reset here because a recycled holder may last have shown
            // the heart item.
            image.setPadding(0,0,0,0);
            linearLayout.setBackgroundResource(0);

            Size scaledSize = scaleToFit(entry, targetSize);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            File requestedImage = file;

            // When the entry's file is missing, ImageSaver resolves a name that is looked up in
            // the same parent directory.
            if(!file.exists()) {
                requestedImage = resolveCachedFile(file);
            }

            // The id is only used in the failure log.
            final String hash = FileNameCodec.getIdFromName(requestedImage.getName());

            Glide.with(context).load(requestedImage)
                    .placeholder(R.color.activity_background)
                    .listener(new RequestListener<File, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // A retry rebinds the whole holder. Returning false leaves Glide's own
                            // failure handling in place.
                            if(counter < 2) {
                                bindItem(galleryViewHolder, i, entry, size, counter+1);
                            } else {
                                Log.e("galleryRecyclerAdapter", "Could not load image with hash: " + hash);
                            }
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, File model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .override(scaledSize.getWidth(), scaledSize.getHeight())
                    .into(image);
        } else {
            // The heart item shows the heart drawable with 16dp padding instead of an image.
            linearLayout.setBackgroundResource(R.color.actionbar_color);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            // Converts 16dp to pixels, which gives 48 px on a display with density 3.0.
            int paddingValue = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    16,
                    context.getResources().getDisplayMetrics()
            );

            image.setPadding(paddingValue,paddingValue,paddingValue,paddingValue);
            image.setImageDrawable(context.getResources().getDrawable(R.drawable.heart));
        }

        // After each bind, the itemView tag holds the entry.
        galleryViewHolder.itemView.setTag(entry);
    }

    private void setClickListeners(GalleryViewHolder galleryViewHolder, final WallpaperEntry entry, final View itemView) {
        galleryViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    // indexOf returns -1 if the entry is no longer in the list. getItemId is not
                    // overridden here, so the id is RecyclerView's default.
                    int pos = items.indexOf(entry);
                    listener.onItemClick(itemView, pos, getItemId(pos));
                }
            }
        });

        galleryViewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Stays false when there is no listener, so the long click is then not consumed.
                boolean result = false;
                if(listener != null) {
                    int pos = items.indexOf(entry);
                    result = listener.onItemLongClick(itemView, pos, getItemId(pos));
                }
                return result;
            }
        });
    }

    private boolean isSelected(int i) {
        return selectedPositions.contains(i);
    }

    private void styleLabel(int i, TextView text) {
        //Is it the first item?
        if(i == 0 && columnCount <= 1) {
            text.setVisibility(View.VISIBLE);
            // The typeface is loaded from assets again on every bind of item 0.
            text.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf"));
        }
    }

    private void resizeViews(View linearLayout, ImageView image, int width, int height) {
        // The container and the image are given the same explicit pixel size.
        ViewGroup.LayoutParams lp = linearLayout.getLayoutParams();
        lp.width = width;
        lp.height = height;
        linearLayout.setLayoutParams(lp);

        ViewGroup.LayoutParams imageLayoutParams = image.getLayoutParams();
        imageLayoutParams.width = width;
        imageLayoutParams.height = height;
        image.setLayoutParams(imageLayoutParams);
    }

    private File resolveCachedFile(File file) {
        String fileName = file.getName();

        String wallpaperPath = ImageSaver.resolveWallpaperPath(context, fileName);
        return new File(file.getParent(), wallpaperPath);
    }

    /**
     * Item 0 is 3x2 and item 1 is 2x1. A later heart item gets a width from the total count, not
     * from their position: 4 items gives 3, 5 gives 2, 6 gives 1. Other items are 1x1.
     */
    public Point2 calculateSpan(int itemNumber, WallpaperEntry item) {
        int spanX = 1, spanY = 1;
        //The first item is always a large item
        if(itemNumber == 0) {
            spanX = 3;
            spanY = 2;
            //The second item is a large item also
        } else if(itemNumber == 1) {
            spanX = 2;
            spanY = 1;
        } else if(item.isHeartItem()) {
            // The width depends only on the list size and repeats every three items, so 7 items
            // gives 3 again.
            spanX = 3 - (getItemCount()-1) % 3;
        }
        return new Point2(spanX, spanY);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getColumnWidth(int spanX) {
        // Every cell gets the display width divided by columnCount, so 1080 px with 3 columns
        // gives 360 px.
        return (int)(DisplayHelper.getDisplayWidth(context) / (double) columnCount);
    }

    public int getItemHeight(int spanY) {
        // With several columns, the height equals one column width and spanY is ignored. With a
        // single column, a 1920 px display gives 1920 / 1.6182 / 2 ≈ 593.2, truncated to 593, so
        // spanY 2 gives 1186.
        return columnCount > 1 ? getColumnWidth(1) : ((int)(DisplayHelper.getDisplayHeight(context) / 1.6182 / 2.0)) * spanY;
    }
    public WallpaperEntry getItem(int position) {
        return items.get(position);
    }
    public boolean containsItem(WallpaperEntry wallpaperEntry) {
        return items.contains(wallpaperEntry);
    }
    /**
     * Inserting at 0 or 1 pushes the items there down. The leading positions have special spans,
     * so they are rebound.
     */
    public void addItem(WallpaperEntry entry, int i) {
        // A position after the current size makes List.add throw IndexOutOfBoundsException.
        items.add(i, entry);
        notifyItemInserted(i);
        refreshLeadingItems(i);
    }
    public void removeItem(WallpaperEntry item) {
        // The index is read before removal because it can no longer be found afterwards.
        int index = items.indexOf(item);

        items.remove(item);
        notifyItemRemoved(index);
        refreshLeadingItems(index);
    }
    public void moveItem(WallpaperEntry item, int newPosition) {
        int originalPosition = items.indexOf(item);
        if(originalPosition != newPosition) {
            items.remove(item);
            items.add(newPosition, item);
            notifyItemMoved(originalPosition, newPosition);
            // Whichever of the two positions is lower decides whether the leading cells need
            // rebinding.
            refreshLeadingItems(Math.min(originalPosition, newPosition));
            // The moved entry keeps the span of its old position until rebound.
            notifyItemChanged(newPosition);
        }
    }
    /**
     * A change at position 0 or 1 shifts other entries into or out of the two special leading
     * cells, so the first three are rebound.
     */
    private void refreshLeadingItems(int newPosition) {
        if(newPosition <= 1) {
            // Positions 0 to 2 cover the two special cells and the entry that shifts next to them.
            notifyItemRangeChanged(0, 3);
        }
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        // A new column count changes every cell's size, so every item is rebound.
        notifyDataSetChanged();
    }

    public void toggleSelection(int i) {
        if(isSelected(i)) {
            // Set has no index-based remove, so i is boxed and removed as a value.
            selectedPositions.remove(i);
        } else {
            selectedPositions.add(i);
        }
        notifyItemChanged(i);
    }

    public void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    public void selectNonFavorites() {
        // Heart entries are skipped, and positions that are already selected stay selected.
        for(int i = 0; i < getItemCount(); i++) {
            //If is not favorite add it to selection
            if(!getItem(i).isHeartItem()) {
                selectedPositions.add(i);
                notifyItemChanged(i);
            }
        }
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    public List<Integer> getSelectedPositions() {
        // Returns a copy, so callers cannot change the selection. The order follows the HashSet,
        // not the order of positions.
        return new ArrayList<Integer>(selectedPositions);
    }

    public static class GalleryViewHolder extends RecyclerView.ViewHolder {

        /**
         * The views are looked up once per holder, so binds don't call findViewById.
         */
        private final View container;
        public final ImageView image;
        private final TextView caption;
        private final ImageView selectedOverlay;

        public GalleryViewHolder(View  itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            image = (ImageView)itemView.findViewById(R.id.image);
            caption = (TextView)itemView.findViewById(R.id.text);
            selectedOverlay = (ImageView)itemView.findViewById(R.id.is_selected_overlay);
        }
    }

    private Size computeTargetSize(WallpaperEntry entry, int position) {
        // The span depends on both the position and the heart flag, so moving an entry can change
        // its size.
        Point2 span = calculateSpan(position, entry);
        int imageWidth = getColumnWidth(span.getX());
        return new Size(imageWidth, getItemHeight(span.getY()));
    }

    private Size scaleToFit(WallpaperEntry entry, Size target) {
        // Dimensions below 1 are treated as 1, so the ratios never divide by zero.
        double intrinsicWidth = Math.max(1, entry.getOptions().outWidth);
        double intrinsicHeight = Math.max(1, entry.getOptions().outHeight);
        double widthRatio = target.getWidth() / intrinsicWidth;
        double heightRatio = target.getHeight() / intrinsicHeight;
        // The larger ratio makes the image cover the cell. A 1080x1920 image in a 360x360 cell
        // gives ratios 0.333 and 0.1875, so it scales to 360x640.
        double scale = Math.max(widthRatio, heightRatio);
        return new Size((int) (intrinsicWidth * scale), (int) (intrinsicHeight * scale));
    }

    public void prefetchImage(WallpaperEntry item, int position) {
        // Uses the same size calculation as bindItem for that position, but always loads the
        // entry's own file without looking up a cached path.
        Size target = scaleToFit(item, computeTargetSize(item, position));
        Glide.with(context).load(item.getFile()).preload(target.getWidth(), target.getHeight());
        Log.d("galleryRecyclerAdapter", "prefetched image with dimensions W x H: " + target.getWidth() +" x "+ target.getHeight());
    }

}
