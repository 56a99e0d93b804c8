/*
 * Walks the knowledge base from the home tile through categories, entries, article lists and
 * article pages, and also covers collecting an article. The tests switch AppConfig to an
 * unreachable host and back to pin down how failures are handled. They also build list rows
 * directly through the adapters to check what each row shows, including when one row view is
 * reused for another article.
 */
package com.wellebex.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.TextView;

import com.wellebex.hospitalcloudclient.activity.MainActivity;
import com.wellebex.lib.R;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.testing.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The knowledge base through its screens against the server stand-in. */
public class KnowledgeTest extends ServerTestCase {

	@Test
	public void categoryOpensItsEntriesFilteredByName() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		// The host is switched right after the home screen settles, so the knowledge screen's
		// first load fails and the network-failure toast is expected.
		AppConfig.setHost(app, "localhost:1");
		click(home, R.id.main_tile_knowledge);
		KnowledgeMainActivity m = follow(home, KnowledgeMainActivity.class);
		await(() -> "网络连接失败，请稍后重试！".equals(toast()));
		AppConfig.setHost(app, "localhost:" + server.getPort());
		AbsListView grid = (AbsListView) m.findViewById(R.id.knowledge_grid);
		// The nine tiles are present even though the load failed, but tapping one in that state
		// gives only the data-error toast and opens no screen.
		assertEquals(9, grid.getAdapter().getCount());
		assertEquals("疾病百科", text(grid, 0, R.id.knowledge_textview));
		tap(grid, 0);
		assertEquals("数据异常，请重试", toast());
		settle();
		assertNull(shadowOf(m).getNextStartedActivity());
		// With the real host restored, tile 8 is tapped before tile 0 again, and only then does
		// tile 0 open the entry search for its category.
		tap(grid, 8);
		tap(grid, 0);
		KnowledgeSearchActivity s = next(m, KnowledgeSearchActivity.class);
		assertEquals("疾病百科", ((TextView) s.findViewById(R.id.uikit_header_title)).getText().toString());
		AbsListView list = (AbsListView) s.findViewById(R.id.article_search_list_view);
		assertEquals(2, list.getAdapter().getCount());
		// Typing filters the two entries by name down to the one that contains the keyword, and
		// clearing the field brings both back.
		type(s, R.id.article_list_search_edit, "糖");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("糖尿病", text(list, 0, R.id.item_dep_list_text));
		type(s, R.id.article_list_search_edit, "");
		assertEquals(2, list.getAdapter().getCount());
		((TextView) s.findViewById(R.id.article_list_search_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A search action on the empty field is refused with a toast.
		assertEquals("搜索字段不能为空！", toast());
	}

	@Test
	public void entryOpensSubCategoriesOrArticlesAndAnArticle() throws Exception {
		// Starts the entry list directly with two entries: entry 1 leads to a deeper list of the
		// same activity type, while entry 0 leads to an article list.
		KnowledgeSearchActivity s = start(KnowledgeSearchActivity.class, 4, "疾病百科", null,
				"{\"items\":[{\"id\":\"311\",\"name\":\"高血压\"},{\"id\":\"312\",\"name\":\"糖尿病\"}]}");
		AbsListView entries = (AbsListView) s.findViewById(R.id.article_search_list_view);
		tap(entries, 1);
		KnowledgeSearchActivity sub = next(s, KnowledgeSearchActivity.class);
		assertEquals("1型糖尿病", text((AbsListView) sub.findViewById(R.id.article_search_list_view), 0, R.id.item_dep_list_text));

		tap(entries, 0);
		KnowledgeArticleListActivity l = next(s, KnowledgeArticleListActivity.class);
		AbsListView list = (AbsListView) l.findViewById(R.id.article_list_view);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("高血压的日常管理", ((TextView) row.findViewById(R.id.item_article_text)).getText().toString());
		// The article summary is set as the hint of its text view, not as its text.
		assertEquals("限盐、规律服药、监测血压。", ((TextView) row.findViewById(R.id.item_article_desc)).getHint().toString());
		// The row image becomes visible only once its download has finished, hence the wait.
		await(() -> row.findViewById(R.id.item_article_image).getVisibility() == View.VISIBLE);

		tap(list, 0);
		HealthpediaActivity h = next(l, HealthpediaActivity.class);
		assertEquals("高血压", ((TextView) h.findViewById(R.id.uikit_header_title)).getText().toString());
		assertEquals("高血压的日常管理", ((TextView) h.findViewById(R.id.healthpedia_title)).getText().toString());
		assertEquals("高血压患者每日食盐应少于5克，坚持规律服药，每天早晚测量血压并记录。",
				((TextView) h.findViewById(R.id.healthpedia_text)).getText().toString());
	}

	@Test
	public void collectingNeedsSignInAndShowsInTheCollectionOnReturn() throws Exception {
		HealthpediaActivity h = start(HealthpediaActivity.class, 4, "高血压", "收藏",
				"{\"title\":\"高血压的诊断标准\",\"article_data\":{\"id\":\"402\",\"title\":\"高血压的诊断标准\"}}");
		// While signed out, collecting is refused with the timeout toast, and the same article
		// screen is used again after sign-in.
		click(h, R.id.uikit_header_right);
		await(() -> "登录已超时，请重新登录".equals(toast()));

		signIn();
		StartActivity my = Robolectric.buildActivity(StartActivity.class).setup().get();
		click(my, R.id.start_my_collect);
		Intent collect = shadowOf(my).getNextStartedActivity();
		assertEquals(KnowledgeArticleListActivity.class.getName(), collect.getComponent().getClassName());
		ActivityController<KnowledgeArticleListActivity> c = Robolectric.buildActivity(KnowledgeArticleListActivity.class, collect).setup();
		assertEquals("我的收藏", ((TextView) c.get().findViewById(R.id.uikit_header_title)).getText().toString());
		AbsListView list = (AbsListView) c.get().findViewById(R.id.article_list_view);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		click(h, R.id.uikit_header_right);
		await(() -> "收藏成功".equals(toast()));
		// Pausing and resuming the collection screen is what makes it fetch the list again, which
		// grows it from one article to two.
		c.pause().resume();
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals("高血压的诊断标准", text(list, 1, R.id.item_article_text));
	}

	@Test
	public void aListWithoutAFlagOpensEmpty() throws Exception {
		// Data without a flag and data that is not JSON at all must both leave the list without an
		// adapter.
		for (String data : new String[] {"{}", "高血压"}) {
			KnowledgeArticleListActivity l = start(KnowledgeArticleListActivity.class, 4, "高血压", null, data);
			settle();
			assertNull(((AbsListView) l.findViewById(R.id.article_list_view)).getAdapter());
		}
	}

	@Test
	public void aRecycledRowShowsNoImageOfTheArticleBefore() throws Exception {
		KnowledgeArticleListActivity l = start(KnowledgeArticleListActivity.class, 4, "高血压", null,
				"{\"flag\":\"0\",\"items\":[{\"title\":\"高血压的日常管理\",\"image\":{\"url\":\"http://localhost:"
				+ server.getPort() + "/images/knowledge-401.png\"}},{\"title\":\"高血压的诊断标准\"}]}");
		AbsListView list = (AbsListView) l.findViewById(R.id.article_list_view);
		View row = list.getAdapter().getView(0, null, list);
		View image = row.findViewById(R.id.item_article_image);
		await(() -> image.getVisibility() == View.VISIBLE);
		// Reusing the row for an article without an image must hide the image view at once.
		list.getAdapter().getView(1, row, list);
		assertEquals(View.GONE, image.getVisibility());
		// Row 0 and then row 1 are bound again in quick succession, and after settle a late image
		// load for row 0 must not show on the row that now holds row 1.
		list.getAdapter().getView(0, row, list);
		list.getAdapter().getView(1, row, list);
		settle();
		assertEquals(View.GONE, image.getVisibility());
	}

	/**
	 * Builds a fresh row view and clicks it with the position also passed as the row id, so
	 * listeners that read either value get the same number.
	 */
	private static void tap(AbsListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}
}
