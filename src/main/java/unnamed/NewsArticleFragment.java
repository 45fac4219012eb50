/*
 * Shows one news article. onCreateView binds the date, title and web view, then loads the article
 * whose id is in the arguments. loadArticle shows a loading page and requests the article; its
 * callback fills the date and title, stores the encoded body in content, and renders it through
 * wrapHtml. When a news list is found, either as the parent fragment or in the activity's right
 * pane, it gets the dark styling in dark mode, the loaded id is added to its subscribedIds, and
 * prev/next buttons step through its newsItems.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solnofen.fxtrade.ImageViewActivity;
import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.lib.BackPressedFragment;
import com.solnofen.fxtrade.news.BaseNewsFragment;
import com.solnofen.fxtrade.news.FilteredNewsFragment;
import com.solnofen.fxtrade.news.NotificationCenter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NewsArticleFragment extends BackPressedFragment implements SourceTabProvider {
	public ImageViewActivity hostActivity;
	public long articleId;

	public TextView dateView;
	public TextView titleView;
	public WebView webView;

	public String content;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException unless the host is an ImageViewActivity; loadArticle
		// later reads its strings through hostActivity.
		this.hostActivity = (ImageViewActivity) getActivity();
	}

	private void finish() {
		getFragmentManager().beginTransaction().remove(this).commit();
	}

	// wraps the body in an html page; dark colours are used only in dark mode with a news list present
	public final String wrapHtml(final String content) {
		// Dark colours need both a news list and the dark theme; either one alone gives the plain
		// padded page.
		FilteredNewsFragment view = findNewsList();
		boolean isUserDarkMode = ThemeHelper.isDarkTheme(requireContext());

		if (view != null && isUserDarkMode) {
			return "" +
					"<html>" +
						"<head>" +
							"<style type=\"text/css\">" +
								"body{color: rgb(238, 238, 238); background-color: rgb(17, 17, 17); padding: 10px;}" +
							"</style>" +
							"<style type=\"text/css\">" +
								"td{color: rgb(238, 238, 238); background-color: rgb(17, 17, 17);}" +
							"</style>" +
						"</head>" +
						"<body>" + content + "</body>" +
					"</html>";
		} else {
			return "" +
					"<html>" +
					"<head>" +
					"<style type=\"text/css\">" +
					"body{padding: 10px}" +
					"</style>" +
					"</head>" +
					"<body>" + content + "</body>" +
					"</html>";
		}

	}

	public static FilteredNewsFragment getParentList(NewsArticleFragment view) {
		return view.findNewsList();
	}

	// finds the news list shown next to this article, if any
	private FilteredNewsFragment findNewsList() {
		// The lookup order is a NotificationCenter parent's feed, then a FilteredNewsFragment
		// parent, then a NotificationCenter in the activity's right_pane.
		if (getParentFragment() instanceof NotificationCenter) {
			return ((NotificationCenter) getParentFragment()).getNewsFeed();
		} else if (getParentFragment() instanceof FilteredNewsFragment) {
			return (FilteredNewsFragment) getParentFragment();
		} else {
			Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.right_pane);

			if (fragment instanceof NotificationCenter) {
				return ((NotificationCenter) fragment).getNewsFeed();
			}
		}

		// Null means no list, and every caller checks for it before using the result.
		return null;
	}

	public final void reloadContent() {
		// Renders whatever content holds with the current theme; onSuccess and onError set content
		// first and then call this through reloadFromState.
		webView.loadData(wrapHtml(content), "text/html; charset=utf-8", "utf-8");
	}

	public void loadArticle(final long id) {
		// The arguments must exist, and newInstance always sets them. Writing the id back means
		// onCreateView reloads the article shown last, not the one the fragment was created with.
		getArguments().putLong("articleId", id);
		String loading = hostActivity.getString(com.solnofen.fxtrade.core.model.R.string.loading);
		// The loading text stays on screen until the callback replaces it.
		String html = "<html><body>" + wrapHtml(loading) + "</body></html>";
		webView.loadData(html, "text/html; charset=utf-8", "utf-8");

		// articleId changes before the fetch returns, so prev/next already step from the requested
		// article.
		this.articleId = id;

		MainApplication.instance.fetchOrderStatus(new TradeFacade.Callback<NewsArticle>() {
			@Override
			public void onSuccess(NewsArticle article) {
				// The callback can arrive after the activity is gone, so it returns before
				// touching any view.
				if (ActivityStateChecker.isUnavailable(getActivity())) {
					return;
				}

				BaseNewsFragment parentList = getParentList(NewsArticleFragment.this);

				if (parentList != null) {
					parentList.subscribedIds.add(article.getId());
					parentList.adapter.notifyDataSetChanged();
				}

				dateView.setText(NewsDateFormatter.INSTANCE.format(article.getTimestampMillis()));
				titleView.setText(article.getHeadline());

				String body = article.getBody();
				// Only bodies with <p> tags are reshaped: runs of newlines collapse to one and
				// newlines right after a tag are dropped, e.g. "<p>\n\nA" becomes "<p>\nA", then
				// "<p>A".
				if (body.contains("<p>")) {
					body = body
							.replaceAll("\n+", "\n")
							.replace(">\n", ">");
				}

				// percent-encode the body for loadData; the encoder's '+' for spaces is turned back into spaces
				try {
					body = URLEncoder.encode(body, "utf-8");
				} catch (UnsupportedEncodingException e) {
					Logger.warn(e, "Failed to URL encode news article to \"utf-8\"");
				}
				// If encoding failed, the warning is logged and the raw body is kept. Example: "a
				// b+c" encodes to "a+b%2Bc" and becomes "a b%2Bc", so a literal plus survives as
				// %2B.
				setContent(NewsArticleFragment.this, body.replaceAll("\\+", " "));

				reloadFromState(NewsArticleFragment.this);
			}

			@Override
			public void onError(Exception e) {
				// The error is logged even when the activity is gone; only the view updates are
				// skipped.
				Logger.error(e, "getNewsArticle error:");

				if (ActivityStateChecker.isUnavailable(getActivity())) {
					return;
				}

				titleView.setText(hostActivity.getString(com.solnofen.fxtrade.core.model.R.string.news_unable_to_retrieve_article));

				// The message includes the requested id; reloadContent wraps this markup again
				// through wrapHtml.
				setContent(NewsArticleFragment.this, "<html><body>" +
						hostActivity.getString(com.solnofen.fxtrade.core.model.R.string.news_unable_to_retrieve_article) + " " + String.valueOf(id) +
						"</body></html>");

				reloadFromState(NewsArticleFragment.this);
			}
		}, id);
	}

	@Override
	public void setActive(boolean active) {
		// no-op
	}

	/**
	 * The id is stored under "articleId"; an id of 0 is treated as no article.
	 */
	public static NewsArticleFragment newInstance(long articleId) {
		NewsArticleFragment fragment = new NewsArticleFragment();

		Bundle args = new Bundle();

		args.putLong("articleId", articleId);

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainLayout = inflater.inflate(R.layout.news_article_pane_layout, container, false);

		dateView = mainLayout.findViewById(R.id.date);
		titleView = mainLayout.findViewById(R.id.title);
		webView = mainLayout.findViewById(R.id.article_webview);

		if (getArguments() != null) {
			this.articleId = getArguments().getLong("articleId", 0);

			// With id 0 nothing is requested and the web view stays empty.
			if (this.articleId != 0) {
				loadArticle(this.articleId);
			}
		}

		View closeButton = mainLayout.findViewById(R.id.close_news);
		// The close button is optional in the layout and is wired only if present.
		if (closeButton != null) {
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		// Prev/next are wired only when a list exists at creation and the layout has
		// article_move_layout. Each click looks the list up again, since it may have gone.
		if (findNewsList() != null && mainLayout.findViewById(R.id.article_move_layout) != null) {
			ImageView prev = mainLayout.findViewById(R.id.prev);
			prev.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseNewsFragment parentList = getParentList(NewsArticleFragment.this);

					if (parentList == null) {return;}

					int size = parentList.newsItems.size();
					SourceContent articleMeta = null;

					// Linear search for the current id: with ids [5,7,9], current 7 loads 5, while
					// current 5 or an id not in the list loads nothing.
					for (int i = 0; i < size; i++) {
						if (parentList.newsItems.get(i).getId() == articleId) {
							if (i != 0) {
								articleMeta = parentList.newsItems.get(i - 1);
							}
							break;
						}
					}

					if (articleMeta != null) {
						loadArticle(articleMeta.getId());
					}
				}
			});

			ImageView next = mainLayout.findViewById(R.id.next);
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseNewsFragment parentList = getParentList(NewsArticleFragment.this);

					if (parentList == null) {return;}

					int size = parentList.newsItems.size();
					SourceContent articleMeta = null;

					for (int i = 0; i < size; i++) {
						if (parentList.newsItems.get(i).getId() == articleId) {
							// With ids [5,7,9], current 7 loads 9, while current 9 loads nothing.
							if (i != (size - 1)) {
								articleMeta = parentList.newsItems.get(i + 1);
							}
							break;
						}
					}

					if (articleMeta != null) {
						loadArticle(articleMeta.getId());
					}
				}
			});
		}

		return mainLayout;
	}

	/**
	 * Static accessors for other classes; they read or write the same public fields directly.
	 */
	public static long getArticleId(NewsArticleFragment view) {
		return view.articleId;
	}


	public static TextView getTitleView(NewsArticleFragment view) {
		return view.titleView;
	}

	public static ImageViewActivity getHostActivity(NewsArticleFragment view) {
		return view.hostActivity;
	}

	public static TextView getDateView(NewsArticleFragment view) {
		return view.dateView;
	}

	public static void setContent(NewsArticleFragment view, String content) {
		view.content = content;
	}

	public static void closeFragment(NewsArticleFragment view) {
		view.finish();
	}

	public static void reloadFromState(NewsArticleFragment view) {
		view.reloadContent();
	}

	/**
	 * Get source tab for the current fragment
	 *
	 * @return String
	 */
	@Override
	public String getSourceTab() {
		// A fixed tab name, independent of the article shown.
		return "News";
	}
}
