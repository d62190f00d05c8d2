/*
 * Builds one viewer page from its arguments: the title and caption text, the caption panel's
 * visibility, and the photo from ImageCache, loaded through ImageLoadTask on a miss. The
 * show-captions flag lives in the arguments bundle so it survives recreation, and updateCaptions
 * keeps the flag and the panel in step. The cache reference is set by newInstance but not saved,
 * so onCreateView fetches the shared instance when it is null.
 */
package com.mivorio.dev637672.app694053;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo viewer: the photo, with its title and caption over it.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_SHOW_CAPTIONS = "showCaptions";

    private ImageCache imageCache;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String path, String title, String caption,
                                                  boolean showCaptions, ImageCache cache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_SHOW_CAPTIONS, showCaptions);
        fragment.setArguments(args);
        // Set on the object only, not in the arguments, so a fragment the framework recreates
        // starts with it null.
        fragment.imageCache = cache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(ARG_CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        // No animation while the view is first built, so the panel starts in its final state.
        updateCaptions(args.getBoolean(ARG_SHOW_CAPTIONS), false);

        if (imageCache == null) {
            // A page that the pager restored after the activity was recreated
            imageCache = ImageCache.getInstance(getActivity());
        }
        String path = args.getString(ARG_PATH);
        ImageView photo = view.findViewById(R.id.photo);
        // The tag names the path this view wants; ImageLoadTask binds its result only while the
        // tag still matches.
        photo.setTag(path);
        BitmapDrawable drawable = imageCache.get(path, new ImageLoadTask(photo, path));
        if (drawable != null) {
            // On a hit no task was started, so the drawable is bound here and the tag is cleared
            // as the task would clear it.
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        // A long press on the photo opens the activity's context menu
        getActivity().registerForContextMenu(photo);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped together with the view, so updateCaptions and a pending end action stop touching
        // a detached panel.
        captionPanel = null;
    }

    /**
     * Shows or hides the caption panel, fading it when animate is true. Before the view exists the
     * state is kept in the arguments, which onCreateView applies.
     */
    public void updateCaptions(final boolean show, boolean animate) {
        // Written before the null check, so a toggle made while no view exists is kept for the
        // next onCreateView.
        getArguments().putBoolean(ARG_SHOW_CAPTIONS, show);
        if (captionPanel == null) {
            return;
        }
        // Stops a fade still running from an earlier call before the new state is applied.
        captionPanel.animate().cancel();
        if (animate) {
            // Made visible first so that a fade-in from GONE can be seen; a fade-out starts from
            // the current alpha.
            captionPanel.setVisibility(View.VISIBLE);
            captionPanel.animate().alpha(show ? 1f : 0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (captionPanel != null) {
                        // GONE is applied only after the fade ends, so the hidden panel takes no
                        // space; the null check covers a view destroyed during the fade.
                        captionPanel.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                }
            });
        } else {
            // Alpha is set as well, so a later fade starts from the value that matches the
            // visibility.
            captionPanel.setAlpha(show ? 1f : 0f);
            captionPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
