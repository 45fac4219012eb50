package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.lib.BackPressedFragment;

/**
 * Shows the image of one alert-feed item (an item with an image and no instrument the app trades):
 * the item is fetched by its id and its image URL loaded into the screen.
 */
public class FeedImageFragment extends BackPressedFragment {
    private static final String ITEM_ID = "feedItemId";

    public ImageView imageView;

    public static FeedImageFragment newInstance(long feedItemId) {
        FeedImageFragment fragment = new FeedImageFragment();
        Bundle args = new Bundle();
        args.putLong(ITEM_ID, feedItemId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        final long itemId = requireArguments().getLong(ITEM_ID);
        MainApplication.instance.fetchFeedItem(new TradeFacade.Callback<NewsItem>() {
            @Override
            public void onSuccess(NewsItem item) {
                // The answer may come after the screen is gone.
                if (imageView != null && isAdded()) {
                    Glide.with(FeedImageFragment.this).load(item.getImageUrl()).into(imageView);
                }
            }

            @Override
            public void onError(Exception exc) {
                Logger.e(exc, "Failed to fetch the feed item %d", itemId);
            }
        }, itemId);
        return imageView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        imageView = null;
    }
}
