/*
 * Shows the saved wallpapers in a RecyclerView, either as a single-column list or a three-column
 * grid. It supports multi-selection through a contextual action mode and animates a tapped
 * thumbnail up to a full-height, horizontally scrollable view of the image. onCreate reads the
 * view type, resolves the storage path and may load an interstitial ad; onViewCreated builds the
 * adapter and passes the sorted file names to WallpaperLoadTask; onActivityCreated binds the
 * activity-level views used for the expanded image. Zooming is gated by two ToggleStates, so the
 * expanded image appears only once both the zoom animation and the Glide load have finished.
 * Leaving the expanded view runs a reverse animation that ends in resetExpandedViews, which calls
 * refresh to apply any WallpaperActions queued meanwhile.
 */
package dk.pellatix.apps.WallpaperSaverFree.view.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import dk.pellatix.apps.WallpaperSaverFree.R;
import dk.pellatix.apps.WallpaperSaverFree.controller.comparator.CacheTimeComparator;
import dk.pellatix.apps.WallpaperSaverFree.controller.tasks.WallpaperLoadTask;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.ActionBarFactory;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.DeleteDialogs;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.DisplayHelper;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.ErrorDialogHelper;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.FileNameCodec;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.StorageUtils;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.WallpaperEntryFactory;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.WallpaperSetter;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.WallpaperSharer;
import dk.pellatix.apps.WallpaperSaverFree.model.ToggleState;
import dk.pellatix.apps.WallpaperSaverFree.model.WallpaperEntry;
import dk.pellatix.apps.WallpaperSaverFree.model.event.OpenAction;
import dk.pellatix.apps.WallpaperSaverFree.model.event.WallpaperAction;
import dk.pellatix.apps.WallpaperSaverFree.view.adapter.GalleryAdapter;
import dk.pellatix.apps.WallpaperSaverFree.view.adapter.GalleryItemListener;
import dk.pellatix.apps.WallpaperSaverFree.view.activity.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ImageGalleryFragment extends Fragment implements ActionMode.Callback, StateListener, ViewCallback, MainView {
    /**
     * Set when the zoom-out animation finishes without a request to return; together with
     * imageLoadedState it gates showExpandedViews. zoomIntoImage resets both to false.
     */
    private final ToggleState animationDoneState = new ToggleState(false);
    /**
     * Set by the Glide listener once the full image is ready. While it is false, a click on the
     * overlay reverses the zoom instead of waiting for the image.
     */
    private final ToggleState imageLoadedState = new ToggleState(false);
    /**
     * 0 selects the linear one-column list; any other value selects the three-column grid.
     * toggleViewType alternates between 0 and 1.
     */
    public int viewType = 0;
    /**
     * Adapter position of the last item clicked outside action mode. The slide animators, deletion
     * and apply/share use it, and position 0 is treated as the current wallpaper.
     */
    private int selectedPosition;
    private int spanCount = 1;
    private FrameLayout animatableOverlayContainer;
    private ImageView expandedImage;
    private HorizontalScrollView expandedScrollView;
    private ImageView overlayImage;
    /**
     * Non-null while a zoom animation is running, and null once the expanded image is fully shown
     * or the views are reset. The click listeners act only when it is null, and handleBackPressed
     * branches on it.
     */
    private Animator currentAnimator;
    private RecyclerView recyclerView;
    private GalleryAdapter itemAdapter;
    private ArrayList<String> fileNames;
    private File selectedFile;
    private ActionMode actionMode;
    private boolean actionModeActive = false;
    private boolean allSelected;
    private String storagePath;
    private SharedPreferences preferences;
    private int layoutResId;
    /**
     * FIFO queue of actions added by queueAction and applied, then removed, by refresh.
     */
    private ArrayDeque<WallpaperAction> pendingCallbacks;
    private MainActivity mainActivity;
    /**
     * Set true when the user asks to leave the expanded view. It makes the zoom-out listener start
     * the reverse animation at its end, and it stops showExpandedViews from revealing the image.
     */
    private boolean returningFromExpanded;
    private RequestListener<File, GlideDrawable> imageLoadListener;
    /**
     * True from the start of zoomIntoImage until resetExpandedViews. While it is true, refresh
     * first backs out of the expanded view.
     */
    private boolean expandedVisible = false;
    private InterstitialAd interstitialAd;
    /**
     * Static, so it is shared by every instance. It is true only while the expanded image holds
     * the click listener that zooms back to the list.
     */
    private static boolean expandedModeActive;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String viewTypeKey = getString(R.string.KEY_BUNDLE_VIEW_TYPE);
        Bundle args = getArguments();
        if (args != null) {
            // A missing argument bundle or key leaves the list layout (0).
            viewType = args.getInt(viewTypeKey, 0);
        }
        layoutResId = R.layout.recycler_view_layout;
        pendingCallbacks = new ArrayDeque<>();
        // May be null if no wallpaper path exists; in that case an error dialog is already showing
        // whose button finishes the activity.
        storagePath = getStoragePath();
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The ad is created only when the purchase flag is false or absent; showInterstitialAd
        // checks the flag again before showing.
        boolean hasBought = preferences.getBoolean(getString(R.string.iab_bought_unlockable_features_key), false);
        if (!hasBought) {
            setupInterstitialAd();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layoutResId is assigned in onCreate, which runs before onCreateView.
        return inflater.inflate(layoutResId, container, false);
    }

    /**
     * Looks the views up in the activity, not in this fragment's layout, so it must run after the
     * activity content exists. onActivityCreated guarantees that.
     */
    private void bindExpandedViews(Activity a) {
        expandedScrollView = (HorizontalScrollView) a.findViewById(R.id.expanded_image_scrollview);
        expandedImage = (ImageView) a.findViewById(R.id.expanded_image);
        overlayImage = (ImageView) a.findViewById(R.id.overlay_for_animations);
        animatableOverlayContainer = (FrameLayout) a.findViewById(R.id.animatable_overlay_container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setup recyclerview
        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        // setupRecyclerView calls setViewType while itemAdapter is still null, so the column count
        // is applied to the adapter separately below.
        setupRecyclerView();
        // The adapter starts empty and is filled through onAdded as entries arrive.
        itemAdapter = new GalleryAdapter(getActivity(), new ArrayList<WallpaperEntry>(), R.layout.item);

        itemAdapter.setListener(createItemListener());

        recyclerView.setAdapter(itemAdapter);
        itemAdapter.setColumnCount(spanCount);
        // Sorts the stored file names and hands them to WallpaperLoadTask together with this
        // fragment.
        loadFileList();


    }

    private GalleryItemListener createItemListener() {
        return new GalleryItemListener() {
            @Override
            public boolean onItemLongClick(View view, int position, long id) {
                // Starting the mode runs onCreateActionMode, which sets actionModeActive. Later
                // long presses therefore only toggle items.
                if (!actionModeActive) {
                    actionMode = getActivity().startActionMode(ImageGalleryFragment.this);
                }
                toggleItemSelection(position);

                return true;
            }

            @Override
            public void onItemClick(View v, final int position, long id) {
                if (actionModeActive) {
                    toggleItemSelection(position);
                } else {
                    // Outside action mode a tap records the position, and the later delete, apply
                    // and share calls act on that item.
                    selectedPosition = position;
                    WallpaperEntry item = itemAdapter.getItem(selectedPosition);
                    // The heart item shows the rate dialog instead of zooming.
                    // toggleItemSelection skips it the same way.
                    if(item.isHeartItem()){
                        RateDialogHelper.showRateDialog(getActivity());
                    }else{
                        setSelectedFile(item.getFile());

                        // Stops any fling so the child views hold still while their adapter
                        // positions and translations are captured for the slide animations.
                        recyclerView.stopScroll();

                        // Both animation sets are built from the same snapshot of attached
                        // children. The hide set moves non-selected rows off screen while zooming
                        // in, and the show set brings them back.
                        ArrayList<View> views = collectChildViews(recyclerView);
                        AnimatorSet set = createShowAnimations(views);
                        AnimatorSet exitSet = createHideAnimations(views);

                        zoomIntoImage(v, set, exitSet, itemAdapter.getItem(selectedPosition));
                    }
                }
            }
        };
    }

    /**
     * Heart entries are never toggled, so they cannot become part of a selection or be deleted
     * from here.
     */
    private void toggleItemSelection(int position) {
        WallpaperEntry item = itemAdapter.getItem(position);
        boolean isHeartItem = item.isHeartItem();
        if(!isHeartItem){
            itemAdapter.toggleSelection(position);
        }
    }

    /**
     * Returns only the children currently attached to the RecyclerView, not every adapter item.
     * Off-screen rows therefore get no slide animator.
     */
    private ArrayList<View> collectChildViews(RecyclerView recyclerView) {
        ArrayList<View> filteredViews = new ArrayList<>();
        int totalChildren = recyclerView.getChildCount();
        for (int i = 0; i < totalChildren; i++) {
            filteredViews.add(recyclerView.getChildAt(i));
        }
        return filteredViews;
    }

    private void setupRecyclerView() {
        // Fixed size lets the RecyclerView skip re-measuring itself when adapter contents change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLongClickable(false);
        setViewType(viewType);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public int toggleViewType() {
        if (viewType == 0) {
            viewType = 1;
        } else {
            viewType = 0;
        }

        setViewType(viewType);


        return viewType;
    }

    /**
     * Installs a new layout manager on every call. For example, viewType 1 yields a
     * GridLayoutManager with 3 spans, and the adapter is told the column count once it exists.
     */
    public void setViewType(int viewType) {
        LinearLayoutManager layoutManager;
        if (viewType == 0) {
            layoutManager = new LinearLayoutManager(getActivity());
            spanCount = 1;
        } else {
            spanCount = 3;
            layoutManager = new GridLayoutManager(getActivity(), spanCount);
        }
        this.viewType = viewType;
        setLayoutManager(layoutManager);

        if (itemAdapter != null) {
            itemAdapter.setColumnCount(spanCount);
        }
    }

    private void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Rows above the selected one slide up and rows below slide down, by one display height. The
     * selected row gets no animator, so it stays where the overlay zooms from.
     */
    private AnimatorSet createHideAnimations(List<View> filteredViews) {
        List<Animator> filteredAnimators = new ArrayList<>();
        for (View item :
                filteredViews) {
            int index = recyclerView.getChildAdapterPosition(item);
            if (index != selectedPosition) {
                filteredAnimators.add(createSlideAnimator(item, index, false));
            }
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(filteredAnimators);
        return set;
    }

    /**
     * Same as createHideAnimations, but each animator starts off screen and ends at translation 0,
     * bringing the rows back.
     */
    private AnimatorSet createShowAnimations(List<View> filteredViews) {
        List<Animator> filteredAnimators = new ArrayList<>();
        for (View item :
                filteredViews) {
            int index = recyclerView.getChildAdapterPosition(item);
            if (index != selectedPosition) {
                filteredAnimators.add(createSlideAnimator(item, index, true));
            }
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(filteredAnimators);
        return set;
    }

    /**
     * With a display height of 1920, index 2 and selectedPosition 5, from is -1920. slideIn true
     * animates translationY from -1920 to 0, and slideIn false animates from 0 to -1920.
     */
    private Animator createSlideAnimator(View view, int index, boolean slideIn) {
        int displayHeight = DisplayHelper.getDisplayHeight(getActivity());
        float from = 0;
        float to = 0;

        if (index < selectedPosition) {
            from -= displayHeight;
        } else if (index > selectedPosition) {
            from += displayHeight;
        }

        if (!slideIn) {
            to = from;
            from = 0;
        }

        return ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, from, to);
    }

    /**
     * Fades the view between two alpha values; {@code start} is shown when the
     * animation starts and {@code end} is hidden when it ends.
     */
    private void fadeView(final View view, final float startAlpha, final float endAlpha, int startOffset, final View end, final View start, int duration) {
        // setFillAfter(false) lets the view's alpha return to normal after the animation.
        // Visibility changes in the listener are what keep the result.
        AlphaAnimation fade = new AlphaAnimation(startAlpha, endAlpha);
        fade.setFillAfter(false);
        fade.setDuration(duration);
        fade.setStartOffset(startOffset);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (start != null) {
                    start.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (end != null) {
                    end.setVisibility(View.GONE);
                }
                // A fade to zero also hides the faded view itself, so it stays invisible after its
                // alpha is restored.
                if (endAlpha == 0) {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(fade);

    }

    /**
     * Hides the expanded views, sizes the full image to screen height, and starts Glide loading
     * it. It builds the zoom-back set (startSet) first and the zoom-out set second, then starts
     * the zoom-out immediately. Each call to createZoomAnimatorSet repositions the overlay as a
     * side effect, so this order leaves the overlay at the thumbnail before the zoom-out plays.
     */
    private void zoomIntoImage(final View thumbView, final AnimatorSet set, final AnimatorSet endSet, WallpaperEntry item) {
        expandedVisible = true;
        returningFromExpanded = false;
        // Both gates must be cleared for each new zoom, so that showExpandedViews waits for this
        // image's animation and load.
        animationDoneState.setEnabled(false);
        imageLoadedState.setEnabled(false);
        if (currentAnimator != null) {
            // Animator.cancel also delivers onAnimationEnd, so a cancelled animation still runs
            // its listener's end logic.
            currentAnimator.cancel();
        }
        final View thumbImageView = thumbView.findViewById(R.id.image);

        // Only outWidth and outHeight are read, to scale the image to screen height.
        final BitmapFactory.Options options = item.getOptions();
        prepareExpandedViews();


        final int screenHeightPx = DisplayHelper.getScreenHeight(getActivity());
        final int screenWidthPx = DisplayHelper.getScreenWidth(getActivity());
        final int thumbnailHeightPx = thumbImageView.getHeight();
        final int thumbnailWidthPx = thumbImageView.getWidth();

        // Update the Overlay Image To match the current thumbnail
        Drawable image = ((ImageView) thumbImageView).getDrawable();
        overlayImage.setImageDrawable(image);

        overlayImage.setVisibility(View.GONE);

        // For a 1920 px high screen that is 1080 px wide and an image of 2000x1000, scale is 1.92
        // and actualImageWidth is 3840, so expandedWidth is 3840. A narrower image gets
        // expandedWidth equal to the screen width.
        double scale = ((double) screenHeightPx) / options.outHeight;
        final double actualImageWidth = options.outWidth * scale;
        final int expandedWidth = (int) Math.max(screenWidthPx, actualImageWidth);

        final FrameLayout.LayoutParams expandedImageParams = new FrameLayout.LayoutParams(expandedWidth, screenHeightPx);
        expandedImage.setLayoutParams(expandedImageParams);



        // Calculate the start and finish bounds for the zoomed-in image.


        final Rect startBounds = computeVisibleRect(thumbImageView);
        // Convert coordinates from screen relative to relative to this view.
        final Rect finalBounds = computeRelativeRect(startBounds);

        // Both callbacks return false, so Glide still puts the drawable into expandedImage or
        // handles the error itself. Readiness only flips the gate and tries to reveal the view.
        imageLoadListener = new RequestListener<File, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, File model, Target<GlideDrawable> target,
                    boolean isFromMemoryCache, boolean isFirstResource) {
                imageLoadedState.setEnabled(true);
                showExpandedViews(expandedScrollView);
                return false;
            }
        };

        // Glide is sized to the unclamped scaled width, while the ImageView may be wider when the
        // image is narrower than the screen.
        loadExpandedImage(screenHeightPx, (int) actualImageWidth, imageLoadListener);

        // Centres the horizontal scroll once the new layout params take effect.
        waitForLayoutAndScroll(screenWidthPx, expandedWidth);

        AnimatorListenerAdapter startListener = createZoomInListener(thumbImageView, expandedImage);
        // The zoom back to the thumbnail, built now but started later from a click or from the
        // zoom-out listener. Its listener hides expandedImage when it starts and resets every view
        // when it ends.
        final AnimatorSet startSet = createZoomAnimatorSet(screenHeightPx, screenWidthPx, thumbnailHeightPx, thumbnailWidthPx, startBounds, finalBounds, startListener, set, true);


        View.OnClickListener endListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the check. If the zoom-out is still running, its end
                // listener sees the flag and starts startSet itself.
                returningFromExpanded = true;
                if (currentAnimator == null) {
                    Log.d("FGALLERY", "AnimatingScreen Clicked");

                    // This path covers a zoom-out that has finished while the full image is still
                    // loading. The overlay is the visible view, and clicking it reverses straight
                    // away.
                    if (!imageLoadedState.getEnabled()) {
                        Log.d("FGALLERY", "Starting Reverse animation from click listener");
                        animatableOverlayContainer.setVisibility(View.VISIBLE);
                        startSet.start();

                        expandedImage.setOnClickListener(null);
                        overlayImage.setOnClickListener(null);
                        expandedModeActive = false;
                    }
                }
            }
        };

        overlayImage.setOnClickListener(endListener);


        // The zoom out from the thumbnail. The overlay fades in over 200 ms, then moves and grows
        // to full screen while the other rows slide away. Its listener either reverses or waits
        // for the image.
        AnimatorSet zoomOutSet = createZoomAnimatorSet(screenHeightPx, screenWidthPx, thumbnailHeightPx, thumbnailWidthPx, startBounds, finalBounds, createZoomOutListener(startSet, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.d("FGALLERY", "ExpandedImageview Clicked");
                if (currentAnimator == null) {
                    expandedImage.setOnClickListener(null);
                    expandedModeActive = false;
                    recyclerView.setVisibility(View.VISIBLE);

                    animatableOverlayContainer.setVisibility(View.VISIBLE);

                    Drawable image = expandedImage.getDrawable();
                    overlayImage.setImageDrawable(image);

                    // With an expandedWidth of 3840, a screen width of 1080 and a centred scroll
                    // of 1380, position is 1380 - 690 = 690.
                    int current = expandedScrollView.getScrollX();
                    float position = ((expandedWidth - screenWidthPx) / 2) - (current / 2);

                    overlayImage.setX(position);

                    int imageWidth = expandedImage.getWidth();
                    int imageHeight = expandedImage.getHeight();
                    AnimatorListenerAdapter listener = createZoomInListener(thumbImageView, expandedScrollView);

                    // Moves the overlay's start to minus the scroll offset, so the full-width
                    // overlay lines up with the part of the image that is visible. This mutates
                    // the finalBounds shared with startSet.
                    finalBounds.left = current * -1;

                    // Built from the expanded image's actual size, so the shrink starts from what
                    // is on screen.
                    final AnimatorSet returnSet = createZoomAnimatorSet(imageHeight, imageWidth, thumbnailHeightPx, thumbnailWidthPx, startBounds, finalBounds, listener, set, true);

                    // A 100 ms crossfade: the overlay is shown as it starts and the scroll view is
                    // hidden when it ends.
                    fadeView(expandedScrollView, 1f, 0f, 0, expandedScrollView, overlayImage, 100);
                    returnSet.start();
                    currentAnimator = returnSet;
                }
            }
        }), endSet, false);

        zoomOutSet.start();
        currentAnimator = zoomOutSet;

    }

    /**
     * Returns to plain list state. Because expandedVisible is false by the time refresh runs,
     * refresh only applies the queued actions.
     */
    private void resetExpandedViews(final View thumbView) {
        expandedScrollView.setVisibility(View.GONE);
        overlayImage.setVisibility(View.GONE);
        thumbView.setVisibility(View.VISIBLE);
        animatableOverlayContainer.setClickable(false);
        animatableOverlayContainer.setVisibility(View.GONE);

        currentAnimator = null;
        expandedVisible = false;

        refresh();
    }

    /**
     * When it starts, it shows the overlay and reports mode 1. When it ends, it either starts the
     * reverse set (a return was requested during the zoom) or hides the list, marks the animation
     * done and arms the expanded image's zoom-back click.
     */
    private AnimatorListenerAdapter createZoomOutListener(final Animator startSet, final View.OnClickListener endListener) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                overlayImage.setVisibility(View.VISIBLE);
                mainActivity.onModeChanged(1);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                if (returningFromExpanded) {
                    startSet.start();
                    currentAnimator = startSet;
                } else {
                    recyclerView.setVisibility(View.GONE);
                    animationDoneState.setEnabled(true);
                    showExpandedViews(expandedScrollView);
                    currentAnimator = null;

                    expandedImage.setOnClickListener(endListener);
                    expandedModeActive = true;
                }

            }
        };
    }

    /**
     * When it starts, it hides the given view, shows the list and reports mode 0. When it ends, it
     * resets all expanded views and restores the thumbnail's visibility.
     */
    private AnimatorListenerAdapter createZoomInListener(final View thumbView, final View hideView) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Log.d("FGALLERY", "Starting AnimatorReversedZoomInListener");
                hideView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                mainActivity.onModeChanged(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                resetExpandedViews(thumbView);
            }
        };
    }

    /**
     * When startAtThumb is true, the overlay animates from screen size at finalBounds down to
     * thumbnail size at startBounds, then fades out. When it is false, the overlay fades in, then
     * grows from the thumbnail to the screen. The set runs 200 + 350 = 550 ms in either direction.
     * The overlay is positioned as soon as this method is called.
     */
    private AnimatorSet createZoomAnimatorSet(int screenHeightPx, int screenWidthPx, int thumbnailHeightPx, int thumbnailWidthPx, Rect startBounds, Rect finalBounds, AnimatorListenerAdapter listener, Animator set, boolean startAtThumb) {
        final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();


        ValueAnimator resizeAnimator;
        ObjectAnimator xAnimator;
        ObjectAnimator yAnimator;
        ObjectAnimator alphaAnimator;

        if (startAtThumb) {
            positionOverlay(screenWidthPx, screenHeightPx, finalBounds);

            resizeAnimator = animateImageResize(screenWidthPx, thumbnailWidthPx, screenHeightPx, thumbnailHeightPx, overlayImage);
            xAnimator = ObjectAnimator.ofFloat(overlayImage, View.X, finalBounds.left, startBounds.left);
            yAnimator = ObjectAnimator.ofFloat(overlayImage, View.Y, finalBounds.top, startBounds.top);
            alphaAnimator = ObjectAnimator.ofFloat(overlayImage, View.ALPHA, 1, 0);
        } else {
            positionOverlay(thumbnailWidthPx, thumbnailHeightPx, startBounds);

            resizeAnimator = animateImageResize(thumbnailWidthPx, screenWidthPx, thumbnailHeightPx, screenHeightPx, overlayImage);
            xAnimator = ObjectAnimator.ofFloat(overlayImage, View.X, startBounds.left, finalBounds.left);
            yAnimator = ObjectAnimator.ofFloat(overlayImage, View.Y, startBounds.top, finalBounds.top);
            alphaAnimator = ObjectAnimator.ofFloat(overlayImage, View.ALPHA, 0, 1);

        }


        alphaAnimator.setDuration(200);

        AnimatorSet startSet = new AnimatorSet();
        AnimatorSet childSet = new AnimatorSet();
        // The 350 ms set on childSet overrides the durations of the row-slide animators passed in
        // as set.
        childSet.setDuration(350);
        childSet.play(xAnimator).with(yAnimator).with(resizeAnimator).with(set);

        if (startAtThumb) {
            startSet.playSequentially(childSet, alphaAnimator);
        } else {
            // Fading in first means the overlay is fully opaque before it starts to grow.
            startSet.playSequentially(alphaAnimator, childSet);
        }
        startSet.setInterpolator(interpolator);
        startSet.addListener(listener);
        return startSet;
    }

    /**
     * Places the overlay and sets its size immediately, so the first animation frame starts from
     * these values.
     */
    private void positionOverlay(int width, int height, Rect bounds) {
        overlayImage.setY(bounds.top);
        overlayImage.setX(bounds.left);
        ViewGroup.LayoutParams lp = overlayImage.getLayoutParams();
        lp.height = height;
        lp.width = width;
        overlayImage.setLayoutParams(lp);
    }

    /**
     * Shifts startBounds in place by the container's global offset and returns the container's
     * visible rect in its own coordinates. For an offset of (0,75) and a visible rect of
     * (0,75,1080,1920), startBounds (0,400,1080,700) becomes (0,325,1080,625) and the result is
     * (0,0,1080,1845).
     */
    private Rect computeRelativeRect(Rect startBounds) {
        Rect viewBounding = new Rect();
        Point globalOffset = new Point();
        getActivity().findViewById(R.id.container).getGlobalVisibleRect(viewBounding, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        viewBounding.offset(-globalOffset.x, -globalOffset.y);
        int topOffset = viewBounding.top;
        viewBounding.top = 0;
        viewBounding.bottom = viewBounding.bottom - topOffset;
        return viewBounding;
    }

    /**
     * bottom - height() equals the rect's top. When that top is below the thumbnail's full height,
     * the rect is extended to the full height. It extends upward from the bottom when 1.5 times
     * the top lies in the upper half of the display, and otherwise downward from the top.
     */
    private Rect computeVisibleRect(View thumbImageView) {
        Rect startBounds = new Rect();
        int heightImage = thumbImageView.getHeight();

        int heightScreen = DisplayHelper.getDisplayHeight(getActivity());
        thumbImageView.getGlobalVisibleRect(startBounds);
        int clippedTotal = startBounds.bottom - startBounds.height();
        if (clippedTotal < heightImage) {
            int topClipped = clippedTotal / 2;

            if (topClipped + startBounds.top < heightScreen / 2) {
                // For example, a 300 px thumbnail with a visible rect from 0 to 180 on a 1920 px
                // display gets a top of -120.
                startBounds.top = startBounds.bottom - heightImage;
            } else {
                startBounds.bottom = startBounds.top + heightImage;
            }


        }
        return startBounds;
    }

    private void waitForLayoutAndScroll(final int screenWidthPx, final int expandedWidth) {


        // A one-shot listener that removes itself on the first layout change, so the centring
        // scroll is applied once after the new width takes effect.
        expandedImage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                expandedImage.removeOnLayoutChangeListener(this);
                scrollImageTo(expandedWidth, screenWidthPx);
                Log.d("FGALLERY", "expanded image shown and scrolled");

            }
        });
    }

    /**
     * Loads the file recorded by setSelectedFile in onItemClick, sized to the given width and
     * height.
     */
    private void loadExpandedImage(final int screenHeightPx, final int imageWidth, RequestListener listener) {

        // load the larger image into the expanded view
        Glide.with(getActivity())
                .load(getSelectedFile())
                .override(imageWidth, screenHeightPx)
                .listener(listener)
                .into(expandedImage);
    }

    private void scrollImageTo(final int expandedWidth, final int screenWidthPx) {
        // Centres the view: (3840 - 1080) / 2 gives a scroll of 1380.
        expandedScrollView.setScrollX((int) ((expandedWidth - screenWidthPx) / 2.));

    }

    /**
     * The overlay starts transparent and empty so the zoom-out's alpha animator can fade it in.
     * The clickable container consumes touches on the list behind it while the zoom is visible.
     */
    private void prepareExpandedViews() {
        expandedScrollView.setVisibility(View.GONE);
        expandedScrollView.setAlpha(1);
        overlayImage.setVisibility(View.GONE);
        overlayImage.setAlpha(0f);
        overlayImage.setImageDrawable(null);
        animatableOverlayContainer.setClickable(true);
        animatableOverlayContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Interpolates the width and height linearly from the animated fraction. From a width of 300
     * to 1080 at fraction 0.5, the width is 690. The view's parent must supply
     * FrameLayout.LayoutParams.
     */
    private ValueAnimator animateImageResize(final int startWidth, final int endWidth, final int startHeight, final int endHeight, final View view) {
        ValueAnimator animation = ValueAnimator.ofFloat(0, 1);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (Float) (animation.getAnimatedValue());
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();

                layoutParams.width = (int) (startWidth + (percent * (endWidth - startWidth)));
                layoutParams.height = (int) (startHeight + (percent * (endHeight - startHeight)));
                view.setLayoutParams(layoutParams);
            }

        });
        return animation;
    }

    private void showExpandedViews(View expandedScrollView) {
        // Called both from the Glide listener and from the end of the zoom-out. The expanded image
        // appears only when the second of the two finishes, and not at all once a return has been
        // requested.
        if (animationDoneState.getEnabled() && imageLoadedState.getEnabled() && !returningFromExpanded) {

            expandedScrollView.setAlpha(1);
            expandedScrollView.setVisibility(View.VISIBLE);


            expandedImage.setAlpha(1f);
            expandedImage.setVisibility(View.VISIBLE);
            // Fades the full image in over 500 ms and hides the overlay container when the fade
            // ends, which lets touches reach the expanded image.
            fadeView(expandedImage, 0f, 1f, 0, animatableOverlayContainer, null, 500);
            mainActivity.onModeChanged(2);
            Log.d("FGALLERY", "making expanded views visible");
        }
    }

    private void loadFileList() {
        // A null listing becomes an empty list, so the load task always receives a list.
        String[] fileNamesArray = StorageUtils.listWallpapers(storagePath);

        if (fileNamesArray != null) {
            // Orders the names with CacheTimeComparator before they are passed to the task.
            Arrays.sort(fileNamesArray, new CacheTimeComparator());
            fileNames = new ArrayList<>(Arrays.asList(fileNamesArray));
        } else {
            fileNames = new ArrayList<>();
        }


        WallpaperLoadTask task = new WallpaperLoadTask(this, fileNames, storagePath);
        task.execute();
    }

    /**
     * Returns null on FileNotFoundException after showing an error dialog whose button finishes
     * the activity.
     */
    private String getStoragePath() {
        String path = null;
        try {
            path = StorageUtils.getWallpaperPath(getActivity());
        } catch (FileNotFoundException e) {
            String title = getString(R.string.error_default_title);
            String message = getString(R.string.error_default_message_without_error_code) + "\nNo storage path found";
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            };
            ErrorDialogHelper.showMessageWithFeedback(getActivity(), title, message, true, listener);
            e.printStackTrace();
        }
        return path;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must be a MainActivity. Any other host is rethrown as
            // ClassCastException.
            mainActivity = (MainActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the activity's views exist, which bindExpandedViews needs.
        bindExpandedViews(getActivity());
    }

    @Override
    public void onSelected(WallpaperEntry entry) {
        // Moves an existing entry to the top of the list, the position treated as the current
        // wallpaper.
        itemAdapter.moveItem(entry, 0);
    }

    @Override
    public void onDeleted(final WallpaperEntry item) {
        itemAdapter.removeItem(item);
    }

    @Override
    public void showHeartItem(final boolean shown) {
        // The heart item is kept last while shown. It is appended when shown and removed when
        // hidden, only if the last entry's state differs from the requested one.
        if (itemAdapter.getItemCount() > 0) {
            // With an empty adapter nothing happens, so this method never adds a heart entry to an
            // empty list.
            WallpaperEntry item = itemAdapter.getItem(itemAdapter.getItemCount() - 1);
            if (!item.isHeartItem() && shown) {
                onAdded(WallpaperEntryFactory.createEmptyEntry());
            } else if (item.isHeartItem() && !shown) {
                onDeleted(item);
            }
        }

    }

    private WallpaperEntry createItemFromPath(String itemPath) {
        return WallpaperEntryFactory.createEntry(storagePath, itemPath);
    }

    @Override
    public void onAdded(final WallpaperEntry item) {
        // With 5 items and a heart entry last, a regular item goes to index 4 and the heart moves
        // to 5. A heart entry, or a list without one, is appended at count.
        int count = itemAdapter.getItemCount();
        int index = count;
        if (count > 0) {
            WallpaperEntry lastItem = itemAdapter.getItem(count - 1);
            // A trailing heart item stays last: any other item is inserted just before it.
            if (lastItem.isHeartItem() && !item.isHeartItem()) {
                index = count - 1;
            }
        }
        addItemAt(item, index);

    }


    public void addItemAt(WallpaperEntry entry, final int index) {
        itemAdapter.addItem(entry, index);
    }

    @Override
    public boolean onBackPressed() {
        return handleBackPressed();
    }

    /**
     * Returns true when the press was consumed. During an animation it requests a return, via an
     * overlay click, unless both gates are already set. When the expanded image is fully shown it
     * clicks the image to zoom back. Otherwise it returns false.
     */
    private boolean handleBackPressed() {
        if (currentAnimator != null) {
            returningFromExpanded = true;
            if (imageLoadedState.getEnabled() && animationDoneState.getEnabled()) {
                return false;
            }
            overlayImage.performClick();
            return true;
        } else if (expandedImage != null && expandedModeActive) {
            // zoom out full image
            expandedImage.performClick();
            return true;
        }
        return false;
    }

    @Override
    public void applySelectedWallpaper(final MainActivity activity, final WallpaperSetter.WallpaperTarget target) {
        WallpaperSetter.setActivity(activity);
        if (getSelectedFile() != null) {
            String name = getSelectedFile().getName();
            WallpaperSetter.setWallpaper(getSelectedFile().getAbsolutePath(), getActivity(), name, target);

            if(!FileNameCodec.isLiveWallpaper(name)){
                showInterstitialAd();
            }

            WallpaperEntry first = itemAdapter.getItem(0);
            WallpaperEntry selected = itemAdapter.getItem(selectedPosition);
            // Prefetches both the current top entry and the selected entry, with different second
            // arguments.
            itemAdapter.prefetchImage(first, 1);
            itemAdapter.prefetchImage(selected, 0);

            queueAction(new OpenAction(selected));
        }
    }

    private void setupInterstitialAd() {
        // The ad starts loading immediately, so it may already be loaded by the time a wallpaper
        // is applied.
        interstitialAd = new InterstitialAd(getActivity());

        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    public void showInterstitialAd() {
        // The purchase flag is checked again, so a purchase made after onCreate suppresses the ad.
        boolean boughtUnlockables = preferences.getBoolean(getString(R.string.iab_bought_unlockable_features_key), false);
        if(interstitialAd != null && !boughtUnlockables && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void deleteSelectedWallpaper() {
        // Wraps the single selected position so it goes through the same confirmation as a
        // multi-selection.
        List<Integer> list = new ArrayList<>();
        list.add(selectedPosition);
        confirmDelete(list);

    }

    private void confirmDelete(final List<Integer> positions) {
        // Sorts the caller's list in place into descending order, so get(0) is the largest
        // position. The list must be non-empty.
        Collections.sort(positions);
        Collections.reverse(positions);
        int index = positions.get(0);
        // A delete request for position 0 alone is refused with a toast, because position 0 is the
        // current wallpaper.
        if (index == 0 && positions.size()==1) {
            Toast.makeText(getActivity(), mainActivity.getString(R.string.toast_current_wallpaper_not_deleted), Toast.LENGTH_SHORT).show();
        } else {
            int count = positions.size();

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Yes button clicked

                            List<WallpaperEntry> itemsToBeDeleted = new ArrayList<WallpaperEntry>();

                            // Position 0 is skipped even in a multi-selection. For example,
                            // [0,3,1] becomes [3,1,0] and only items 3 and 1 are deleted. The
                            // entries are collected before any removal, so index shifts don't
                            // matter.
                            for (Integer number : positions) {
                                if (number != 0) {
                                    itemsToBeDeleted.add(itemAdapter.getItem(number));
                                }
                            }

                            DeleteDialogs.deleteWallpapers(getActivity().getApplicationContext(), itemsToBeDeleted, ImageGalleryFragment.this);

                            // Closes the contextual mode after deletion, which clears the
                            // selection through onDestroyActionMode.
                            finishActionMode();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            break;
                    }
                }
            };
            // The dialog is chosen by the number of positions, including a position 0 that will
            // later be skipped.
            if (count > 1) {
                DeleteDialogs.createDeleteMultipleDialog(getActivity(), listener).show();
            } else {
                DeleteDialogs.createDeleteDialog(getActivity(), listener).show();
            }
        }
    }

    @Override
    public void shareSelectedWallpaper() {
        File selected = getSelectedFile();
        // selectedFile stays null until an item has been tapped.
        if (selected == null) {
            Toast.makeText(getActivity(), "Unable to share the currently selected wallpaper, please try again later.", Toast.LENGTH_SHORT).show();
        } else {
            WallpaperSharer.shareWallpaper(getActivity(), selected);
        }
    }

    @Override
    public void addSavedWallpaper(String fileName) {
        WallpaperEntry entry = createItemFromPath(fileName);
        if (itemAdapter.containsItem(entry)) {
            onSelected(entry);
        } else {
            addItemAt(entry, 0);
        }
    }

    @Override
    public void addDownloadedWallpaper(String fileName) {
        onAdded(createItemFromPath(fileName));
    }


    public File getSelectedFile() {
        return selectedFile;
    }

    public void setSelectedFile(File selectedFile) {
        this.selectedFile = selectedFile;
    }

    @Override
    public void queueAction(WallpaperAction callback) {
        pendingCallbacks.add(callback);
    }

    @Override
    public void refresh() {
        if (expandedVisible) {
            handleBackPressed();
        }
        for (Iterator<WallpaperAction> it = pendingCallbacks.iterator(); it.hasNext(); ) {
            WallpaperAction callback = it.next();
            callback.apply(this);
            it.remove();
        }
    }

    @Override
    public boolean isCurrentWallpaperExpanded() {
        return expandedVisible && selectedPosition == 0;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        allSelected = false;
        // change the background color of the action bar
        ColorDrawable drawable = new ColorDrawable(getResources().getColor(R.color.contextual_action_bar_background));
        ActionBarFactory.createTintManager(getActivity()).setTintDrawable(drawable);

        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        itemAdapter.clearSelection();
        actionModeActive = false;

        // change back the background color of the action bar to its original color
        Activity activity = getActivity();
        if (activity != null) {
            ColorDrawable drawable = new ColorDrawable(getResources().getColor(R.color.actionbar_color));
            ActionBarFactory.createTintManager(activity).setTintDrawable(drawable);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        actionModeActive = true;
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.main_context_menu, menu);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_contextual_delete:
                if (itemAdapter.getSelectedCount() >= 1) {
                    confirmDelete(itemAdapter.getSelectedPositions());
                }
                break;
            case R.id.menu_toggle_selection:
                if (!allSelected) {
                    itemAdapter.selectNonFavorites();
                    item.setIcon(getResources().getDrawable(R.drawable.ic_action_content_select_none));
                    item.setTitle(getString(R.string.menu_select_none));
                } else {
                    itemAdapter.clearSelection();
                    item.setIcon(getResources().getDrawable(R.drawable.ic_action_content_select_all));
                    item.setTitle(getString(R.string.menu_select_all));
                }

                allSelected = !allSelected;
        }
        return false;
    }

    /**
     * actionMode is null if no long press has started one.
     */
    private void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }
}
