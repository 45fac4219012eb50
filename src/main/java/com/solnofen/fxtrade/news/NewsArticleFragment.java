/*
 * Shows one news article in a WebView. onCreateView reads the article id from the arguments and
 * calls updateArticleView, which shows a loading page and fetches the item through the activity's
 * trade application; the reply fills the source and headline views and the page. A NewsFragment,
 * found as parent or in the activity's news container, supplies the item list for the previous and
 * next buttons and records each loaded article as read. A shared "Lights" preference selects dark
 * page colors, and loadWebView re-renders the cached page when it changes.
 */
package com.solnofen.fxtrade.news;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnofen.fxtrade.ImageViewActivity;
import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.lib.BackPressedFragment;
import com.solnofen.fxtrade.proprietary.NewsItem;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.logging.Log;

import java.net.URLEncoder;

/**
 * A News Article Fragment that fetches an article and displays it in a WebView
 */
public class NewsArticleFragment extends BackPressedFragment {
  /**
   * Argument key for the article id; a stored value of 0 means no article is fetched when the view
   * is created.
   */
  public static final String ARTICLE_ID = "articleId";
  /**
   * Boolean key in the preferences file named by NEWS_ARTICLE_FRAGMENT; true selects the dark page
   * style and the lightbulb_off icon.
   */
  public static final String LIGHTS     = "Lights";
  public static final String NEWS_ARTICLE_FRAGMENT = "NewsArticleFragment";

  /**
   * Compared against NewsItem uids to find the neighbours used by the previous and next buttons.
   */
  private long mCurrentArticleId;
  private WebView mWebView;
  /**
   * Last content given to the WebView, kept so loadWebView can restyle it without fetching again.
   */
  private String mWebViewData;
  private TextView mHeadlineText;
  private TextView mSourceText;
  private ImageViewActivity mImageViewActivity;
  private View mNewsArticleToolbar;

  /**
   * The id goes into the arguments so a recreated fragment can reload the same article.
   */
  public static NewsArticleFragment newInstance(long articleId){
    NewsArticleFragment fragment = new NewsArticleFragment();

    Bundle args = new Bundle();
    args.putLong(ARTICLE_ID, articleId);
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * Prefers the parent fragment, otherwise looks in the activity's news container, and returns
   * null when neither is a NewsFragment; every caller checks for null.
   */
  private NewsFragment getNewsFragment() {
    Fragment fragment;
    if (getParentFragment() instanceof NewsFragment) {
      fragment = (NewsFragment) getParentFragment();
    } else {
      fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.news_fragment_container);
      fragment = fragment instanceof NewsFragment ?  (NewsFragment) fragment : null;
    }
    return (NewsFragment) fragment;
  }

  public void updateArticleView(final long articleId) {
    // Writing the id back means a recreated view reopens the article last navigated to. This
    // assumes arguments exist, as newInstance guarantees.
    getArguments().putLong(ARTICLE_ID, articleId);
    mWebViewData = "<html><body>"+ mImageViewActivity.getString(R.string.loading)+"</body></html>";
    // The placeholder is loaded directly rather than through loadWebView, so it never gets the
    // dark style.
    mWebView.loadData(mWebViewData,  "text/html; charset=utf-8", "utf-8");
    mCurrentArticleId = articleId;
    mImageViewActivity.getTradeApplication().getNewsArticle(new FxClient.CompletionHandler<NewsItem>() {
      @Override
      public void onSuccess(NewsItem newsItem) {

        // The reply can arrive after the host activity is released; UI work is skipped then.
        if (!ImageViewActivity.isReleased(getActivity())) {
          NewsFragment newsFragment = getNewsFragment();
          if (newsFragment != null) {
            // mark article as read and refresh list
            newsFragment.mReadArticles.add(newsItem.getUid());
            newsFragment.mRowAdapter.notifyDataSetChanged();
          }

          mSourceText.setText(newsItem.getSource());
          mHeadlineText.setText(newsItem.getHeadline());

          String body = newsItem.getBody();
          // Only bodies with paragraph tags are compacted, e.g. "<p>\n\nA</p>" becomes
          // "<p>\nA</p>" and then "<p>A</p>".
          if (body.contains("<p>")) {
            body = body.replaceAll("\n+", "\n");
            body = body.replace(">\n", ">");
          }

          // URLEncoder turns spaces into '+', which the WebView would show literally, so they are
          // turned back, e.g. "a b%" becomes "a+b%25" and then "a b%25".
          mWebViewData = URLEncoder.encode(body).replaceAll("\\+", " ");
          loadWebView();
        }
      }

      @Override
      public void onError(Exception ex) {
        Log.e("news", "getNewsArticle error:", ex);
        if (!ImageViewActivity.isReleased(getActivity())) {
          // The failure text replaces the headline, and the page adds the id that was requested.
          mHeadlineText.setText(mImageViewActivity.getString(R.string.news_unable_to_retrieve_article));
          mWebViewData = "<html><body>"
              + mImageViewActivity.getString(R.string.news_unable_to_retrieve_article)
              + " "+ articleId +"</body></html>";
          loadWebView();
        }
      }
    },
    articleId);
  }

  /**
   * Removes only this fragment through its own manager; the activity stays open.
   */
  private void finish() {
    getFragmentManager().beginTransaction().remove(NewsArticleFragment.this).commit();
  }

  /**
   * Activation changes have no effect on this fragment.
   */
  @Override
  public void setActive(boolean isActive) {

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    View layout = inflater.inflate(
        R.layout.fragment_news_article, container, false);

    mSourceText = (TextView) layout.findViewById(R.id.news_article_source_textview);
    mHeadlineText = (TextView)layout.findViewById(R.id.news_article_headline_textview);
    mWebView = (WebView) layout.findViewById(R.id.news_article_webview);

    if (getArguments() != null) {
      mCurrentArticleId = getArguments().getLong(ARTICLE_ID, 0);

      // With no id the text views and WebView stay empty until updateArticleView is called.
      if (mCurrentArticleId != 0) {
        updateArticleView(mCurrentArticleId);
      }
    }

    View backButton = layout.findViewById(R.id.news_back);
    if (backButton != null) {
      backButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          finish();
        }
      });
    }

    NewsFragment newsFragment = getNewsFragment();
    if (newsFragment != null) {
      // The toolbar buttons are wired only when a NewsFragment exists at creation and the layout
      // includes the toolbar; otherwise mNewsArticleToolbar stays null.
      if (layout.findViewById(R.id.news_article_toolbar) != null) {
        mNewsArticleToolbar = layout.findViewById(R.id.news_article_toolbar);
        ImageView previousButton = (ImageView) layout.findViewById(R.id.news_previous);
        previousButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            NewsFragment newsFragment = getNewsFragment();
            if (newsFragment != null) {
              NewsItem prevNewsItem = null;
              int totalNewsItems = newsFragment.mNewsItems.size();

              // Linear search for the current id. If the id is not in the list, or is the first
              // item, nothing loads.
              for (int i = 0; i < totalNewsItems; i++) {
                NewsItem newsItem = newsFragment.mNewsItems.get(i);

                if (newsItem.getUid() == mCurrentArticleId) {
                  if (i == 0) {
                    // already at top
                    prevNewsItem = null;
                    break;
                  } else {
                    prevNewsItem = newsFragment.mNewsItems.get(i - 1);
                    break;
                  }
                }
              }
              // load previous item
              if (prevNewsItem != null) {
                updateArticleView(prevNewsItem.getUid());
              }
            }
          }
        });

        ImageView nextButton = (ImageView) layout.findViewById(R.id.news_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            NewsFragment newsFragment = getNewsFragment();
            if (newsFragment != null) {
              NewsItem nextNewsItem = null;
              int totalNewsItems = newsFragment.mNewsItems.size();
              // Same search as the previous button, but stops at the last item instead of the
              // first.
              for (int i = 0; i < totalNewsItems; i++) {
                NewsItem newsItem = newsFragment.mNewsItems.get(i);

                if (newsItem.getUid() == mCurrentArticleId) {
                  if (i == (totalNewsItems - 1)) {
                    // already at bottom
                    nextNewsItem = null;
                    break;
                  } else {
                    nextNewsItem = newsFragment.mNewsItems.get(i + 1);
                    break;
                  }
                }
              }
              // load next item
              if (nextNewsItem != null) {
                updateArticleView(nextNewsItem.getUid());
              }
            }
          }
        });

        final ImageView lightButton = (ImageView) layout.findViewById(R.id.lightswitch);

        // toggle light bulb icon (default to on)
        boolean lights = getActivity().getSharedPreferences(NEWS_ARTICLE_FRAGMENT, Context.MODE_PRIVATE).getBoolean(LIGHTS, false);
        // A missing preference reads as false, leaving the layout's own icon.
        if (lights) {
          lightButton.setImageResource(R.drawable.lightbulb_off);
        }

        lightButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            NewsFragment newsFragment = getNewsFragment();
            if (newsFragment != null) {
              // toggle webview colors
              SharedPreferences prefs = getActivity().getSharedPreferences(NEWS_ARTICLE_FRAGMENT, Context.MODE_PRIVATE);
              boolean lights = prefs.getBoolean(LIGHTS, false);
              lights = !lights;
              // apply writes in the background but updates the in-memory value at once, so
              // loadWebView below already reads the new setting.
              prefs.edit().putBoolean(LIGHTS, lights).apply();

              // toggle light bulb icon
              if (lights) {
                lightButton.setImageResource(R.drawable.lightbulb_off);
              } else {
                lightButton.setImageResource(R.drawable.lightbulb_on);
              }
              // Re-renders the cached page with the new colors without fetching again.
              loadWebView();
            }
          }
        });
      }
    }
    return layout;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Cached here because updateArticleView, called from onCreateView, needs it; the cast fails if
    // the host is not an ImageViewActivity.
    mImageViewActivity = (ImageViewActivity) getActivity();
  }

  private void loadWebView() {
    String tempData = mWebViewData;
    NewsFragment newsFragment = getNewsFragment();
    boolean lights = getActivity().getSharedPreferences(NEWS_ARTICLE_FRAGMENT, Context.MODE_PRIVATE).getBoolean(LIGHTS, false);
    // The dark wrapper is used only when the preference is true and a NewsFragment is found;
    // otherwise the cached data loads as is.
    if (newsFragment != null && lights) {
      tempData = "<html><head><style type=\"text/css\">body{color: #EEE; background-color: #111;}</style></head><body>" + mWebViewData + "</body></html>";
    }
    mWebView.loadData(tempData, "text/html; charset=utf-8", "utf-8");
  }

  /**
   * No-op when the toolbar was never found in onCreateView.
   */
  public void hideOptions(){
    if(mNewsArticleToolbar != null) {
      mNewsArticleToolbar.setVisibility(View.GONE);
    }
  }
  public void showOptions(){
    if(mNewsArticleToolbar != null) {
      mNewsArticleToolbar.setVisibility(View.VISIBLE);
    }
  }

}
